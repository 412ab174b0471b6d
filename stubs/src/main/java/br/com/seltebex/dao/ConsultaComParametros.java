/*
 * Working replacement of the maker's library class br.com.seltebex.dao.ConsultaComParametros (not
 * available), written from its callers: a query text built by appending fragments verbatim, with
 * its named parameters (":nome"), run by Conexao.
 */
package br.com.seltebex.dao;

import java.util.HashMap;
import java.util.Map;

public class ConsultaComParametros {

	private StringBuilder consulta = new StringBuilder();

	private final Map<String, Object> parametros = new HashMap<>();

	public ConsultaComParametros() {
	}

	/** Appends the fragment as it is, with no separator. */
	public ConsultaComParametros concatenar(String trecho) {
		consulta.append(trecho);
		return this;
	}

	/** Appends the other query's text and takes its parameters. */
	public ConsultaComParametros concatenar(ConsultaComParametros outra) {
		consulta.append(outra.getConsulta());
		parametros.putAll(outra.getParametros());
		return this;
	}

	public ConsultaComParametros adicionarParametro(String nome, Object valor) {
		parametros.put(nome, valor);
		return this;
	}

	public String getConsulta() {
		return consulta.toString();
	}

	public void setConsulta(String consulta) {
		this.consulta = new StringBuilder(consulta == null ? "" : consulta);
	}

	/** The live map: changes to it change the query's parameters. */
	public Map<String, Object> getParametros() {
		return parametros;
	}
}
