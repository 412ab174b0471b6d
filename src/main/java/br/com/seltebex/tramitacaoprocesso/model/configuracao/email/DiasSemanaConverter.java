package br.com.seltebex.tramitacaoprocesso.model.configuracao.email;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Converte a lista de dias da semana para uma coluna texto com os nomes separados por vírgula
 * (ex.: "MONDAY,FRIDAY"); lista nula ou vazia grava nulo.
 */
@Converter
public class DiasSemanaConverter implements AttributeConverter<List<DayOfWeek>, String> {

	@Override
	public String convertToDatabaseColumn(List<DayOfWeek> dias) {
		if (dias == null || dias.isEmpty()) {
			return null;
		}
		return dias.stream().map(DayOfWeek::name).collect(Collectors.joining(","));
	}

	@Override
	public List<DayOfWeek> convertToEntityAttribute(String valor) {
		if (valor == null || valor.isBlank()) {
			return new ArrayList<>();
		}
		return Arrays.stream(valor.split(",")).map(String::trim).map(DayOfWeek::valueOf)
				.collect(Collectors.toList());
	}

}
