/*
 * Starts the Spring Boot application either standalone through main or as a servlet deployment
 * through configure, with scheduling and async execution enabled. Both entry points run
 * TramitacaoProcessoAtualizador.atualizar() before the Spring context is built. The version
 * constants are read once, at class load, from the configuration properties.
 */
package br.com.seltebex.tramitacaoprocesso;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.TramitacaoProcessoAtualizador;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import jakarta.annotation.PostConstruct;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
@EnableAsync
public class AplicacaoTramitacaoProcessoBackend extends SpringBootServletInitializer {

	public static final String VERSAO 				= new ConfiguracaoFactory().lerConfigProperties().getNrVersao();
	/**
	 * Takes the first dot-separated part of VERSAO, and VERSAO_BD takes the second; for "3.12.0"
	 * these are "3" and "12".
	 */
	public static final String VERSAO_COMERCIAL 	= ( VERSAO != null ) ? VERSAO.split("\\.")[0] : "0";
	public static final String VERSAO_BD			= ( VERSAO != null ) ? VERSAO.split("\\.")[1] : "0";

	public static void main(String[] args) {
		// Runs before SpringApplication.run, so it finishes before any bean or scheduled task
		// starts.
		new TramitacaoProcessoAtualizador().atualizar();
		SpringApplication.run(AplicacaoTramitacaoProcessoBackend.class, args);
	}
	
	@PostConstruct
	public void postConstruct() {
	}

	@Override
	protected SpringApplicationBuilder configure(final SpringApplicationBuilder application) {
		// Repeats the update for the servlet-container path, where main is not called.
		new TramitacaoProcessoAtualizador().atualizar();
		return application.sources(AplicacaoTramitacaoProcessoBackend.class);
	}

}
