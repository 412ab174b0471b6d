/*
 * Working replacement of the maker's library class br.com.seltebex.utils.model.Anexo (not
 * available), written from its callers: an e-mail attachment (file name, bytes, MIME type) read by
 * EnvioEmailServico. No caller builds one (they all pass null lists).
 */
package br.com.seltebex.utils.model;

public class Anexo {

	private String nome;
	private byte[] conteudo;
	private String contentType;

	public String getNome() {
		return nome;
	}

	public byte[] getConteudo() {
		return conteudo;
	}

	public String getContentType() {
		return contentType;
	}
}
