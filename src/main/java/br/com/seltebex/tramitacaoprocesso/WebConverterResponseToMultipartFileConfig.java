/*
 * Adds ConverteResponseByteArrayParaMultipartFile to Spring MVC's HTTP message converters.
 */
package br.com.seltebex.tramitacaoprocesso;

import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ConverteResponseByteArrayParaMultipartFile;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConverterResponseToMultipartFileConfig implements WebMvcConfigurer {

	@Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
		// Appended after the default converters, so it is only chosen for a type that none of the
		// earlier converters accepts.
		converters.add(new ConverteResponseByteArrayParaMultipartFile());
    }

}
