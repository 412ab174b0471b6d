/*
 * Unchecked exception for content that was received but cannot be processed, mapped by Spring to
 * HTTP 422.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Conteúdo recebido não pode ser processado (ex.: arquivo corrompido); responde 422.
 */
@ResponseStatus(HttpStatus.UNPROCESSABLE_ENTITY)
public class TramitacaoProcessoUnprocessableException extends RuntimeException {

	/**
	 * A fixed serial version, as Serializable exceptions use.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * There is no constructor without arguments, so every instance carries a message or a cause.
	 */
	public TramitacaoProcessoUnprocessableException(String mensagem) {
		super(mensagem);
	}

	public TramitacaoProcessoUnprocessableException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	/**
	 * With only a cause, Throwable takes the message from the cause's toString.
	 */
	public TramitacaoProcessoUnprocessableException(Throwable causa) {
		super(causa);
	}

}
