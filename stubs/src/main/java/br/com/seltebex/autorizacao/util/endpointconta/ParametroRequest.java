/*
 * Working replacement of the maker's library class
 * br.com.seltebex.autorizacao.util.endpointconta.ParametroRequest (not available), written from its
 * callers: one name/value parameter of a call to a web service.
 */
package br.com.seltebex.autorizacao.util.endpointconta;

public class ParametroRequest {

	private String nome;
	private String valor;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
