/*
 * Lets an entity hold a Boolean while its database column stores the text "1" or "0".
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

/**
 * Converte Boolean para a coluna texto "1"/"0"; nulo grava "0".
 */
@Converter
public class CharZeroUmBooleanConverter implements AttributeConverter<Boolean, String> {

	@Override
	public String convertToDatabaseColumn(Boolean valor) {
		// Both null and false are written as "0", so a null value saved here reads back as FALSE.
		return (valor != null && valor) ? "1" : "0";
	}

	@Override
	public Boolean convertToEntityAttribute(String valor) {
		// Only the exact text "1" becomes TRUE. Null, "0", "S" or " 1" all become FALSE.
		return "1".equals(valor) ? Boolean.TRUE : Boolean.FALSE;
	}

}
