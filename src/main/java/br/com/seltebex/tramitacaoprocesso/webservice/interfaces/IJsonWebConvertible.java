package br.com.seltebex.tramitacaoprocesso.webservice.interfaces;

/**
 * Converts an object to the JSON a web service receives, and a web service's JSON reply back to
 * an object.
 */
public interface IJsonWebConvertible<T> {

	String toJsonWeb(T modelo);

	T jsonWebToModel(String wsMensagem);

}
