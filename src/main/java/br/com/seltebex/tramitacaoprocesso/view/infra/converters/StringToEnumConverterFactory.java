/*
 * Spring converter factory that turns a string into a constant of whatever enum type is requested,
 * matching constant names without regard to case.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra.converters;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;
import org.springframework.stereotype.Component;

@Component
public class StringToEnumConverterFactory implements ConverterFactory<String, Enum<?>> {

	@Override
	public <T extends Enum<?>> Converter<String, T> getConverter(Class<T> targetType) {
		return source -> {
			final T[] enumConstants = targetType.getEnumConstants();
			for (final T t : enumConstants) {
				// The first constant whose name matches wins; a null source never matches, so it
				// reaches the exception.
				if (t.name().equalsIgnoreCase(source)) {
					return t;
				}
			}
			// The message names the enum class and the rejected text.
			throw new IllegalArgumentException("Não encontrou enums " + targetType.getName() + "." + source);
		};
	}
}
