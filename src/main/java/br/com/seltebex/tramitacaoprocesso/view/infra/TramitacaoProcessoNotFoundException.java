/*
 * Unchecked exception for a record that is not there; it becomes HTTP 404 when a handler lets it
 * escape.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Registro procurado não existe; a requisição que a deixa escapar responde 404.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class TramitacaoProcessoNotFoundException extends RuntimeException {

	/**
	 * A fixed serial version, as Serializable exceptions use.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * There is no constructor without arguments, so a message or a cause is always given.
	 */
	public TramitacaoProcessoNotFoundException(String mensagem) {
		super(mensagem);
	}

	public TramitacaoProcessoNotFoundException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	/**
	 * With only a cause, Throwable takes the message from the cause's toString.
	 */
	public TramitacaoProcessoNotFoundException(Throwable causa) {
		super(causa);
	}

}
