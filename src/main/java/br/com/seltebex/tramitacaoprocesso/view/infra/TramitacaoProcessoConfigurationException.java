/*
 * Unchecked exception for a configuration error, which Spring maps to HTTP 500 when a handler lets
 * it escape.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Configuração do sistema ausente ou inválida (ex.: SGBD inesperado); responde 500.
 */
@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class TramitacaoProcessoConfigurationException extends RuntimeException {

	/**
	 * A fixed serial version, as Serializable exceptions use.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * There is no constructor without arguments, so every instance carries a message or a cause.
	 */
	public TramitacaoProcessoConfigurationException(String mensagem) {
		super(mensagem);
	}

	public TramitacaoProcessoConfigurationException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	/**
	 * With only a cause, Throwable takes the message from the cause's toString.
	 */
	public TramitacaoProcessoConfigurationException(Throwable causa) {
		super(causa);
	}

}
