/*
 * Unchecked exception for a broken business rule; being a RuntimeException, it needs no throws
 * clause on its way out to Spring.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Violação de regra de negócio; a requisição que a deixa escapar responde 400.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class TramitacaoProcessoBusinessException extends RuntimeException {

	/**
	 * A fixed serial version, as Serializable exceptions use.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Of these exceptions, only this one has a constructor with neither message nor cause.
	 */
	public TramitacaoProcessoBusinessException() {
		super();
	}

	public TramitacaoProcessoBusinessException(String mensagem) {
		super(mensagem);
	}

	public TramitacaoProcessoBusinessException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	/**
	 * With only a cause, Throwable takes the message from the cause's toString.
	 */
	public TramitacaoProcessoBusinessException(Throwable causa) {
		super(causa);
	}

}
