/*
 * Spring converter that parses a hyphen-separated two-digit day, two-digit month and four-digit
 * year string into a java.util.Date at midnight.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra.converters;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class TramitacaoProcessoDateConverter implements Converter<String, Date> {
	private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	@Override
	public Date convert(final String source) {
		if (source == null) {
			return null;
		}
		// Text not in dd-MM-yyyy form throws DateTimeParseException; only null is passed through,
		// not an empty string.
		final LocalDate localDate = LocalDate.parse(source, formatter);
		// Midnight is taken in the JVM default zone, so the stored instant shifts with the
		// server's zone setting.
		final Date date = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());

		return date;
	}

}
