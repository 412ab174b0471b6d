package br.com.seltebex.tramitacaoprocesso.model.converter;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

/**
 * Converte Integer para uma coluna texto; nulo ou texto em branco lê como nulo.
 */
@Converter
public class StringToIntegerConverter implements AttributeConverter<Integer, String> {

	@Override
	public String convertToDatabaseColumn(Integer valor) {
		return valor == null ? null : valor.toString();
	}

	@Override
	public Integer convertToEntityAttribute(String valor) {
		// Text that is not a whole number throws NumberFormatException.
		return valor == null || valor.isBlank() ? null : Integer.valueOf(valor.trim());
	}

}
