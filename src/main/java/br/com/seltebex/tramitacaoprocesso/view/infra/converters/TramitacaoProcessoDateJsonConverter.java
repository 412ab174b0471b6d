/*
 * Jackson deserializer, registered with Spring Boot through @JsonComponent, that reads the current
 * JSON token's text as dd-MM-yyyy and returns a java.util.Date at the start of that day in the JVM
 * default zone, following the same steps as the request-parameter date converter.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra.converters;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.springframework.boot.jackson.JsonComponent;

@JsonComponent
public class TramitacaoProcessoDateJsonConverter extends JsonDeserializer<Date> {
	private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	@Override
	public Date deserialize(final JsonParser jsonParser, final DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		// Only a null text returns null; any other text, an empty string included, goes to the
		// parser.
		if (jsonParser.getText() == null) {
			return null;
		}

		// Text not matching the pattern throws DateTimeParseException out of deserialize.
		final LocalDate localDate = LocalDate.parse(jsonParser.getText(), formatter);
		final Date date = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
		return date;
	}
}
