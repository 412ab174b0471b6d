/*
 * Part of the working replacement of the maker's authorization library (not available): registers
 * itself through Spring Boot auto-configuration (stubs/src/main/resources/META-INF/spring/), since
 * the program's component scan covers only its own packages, and adds VerificadorPermissaoInterceptor
 * to every handler.
 */
package br.com.seltebex.autorizacao.util.permissao;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@AutoConfiguration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
public class AutorizacaoAutoConfiguracao implements WebMvcConfigurer {

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(new VerificadorPermissaoInterceptor());
	}
}
