/*
 * Collects the settings for an IntegradorWeb through chained setters, each returning the same
 * builder, and build() then hands every field to the IntegradorWeb constructor. Only endpoint and
 * origem are required; the other fields may stay null. adicionarFilter and
 * adicionarRequiCountTakeSkip append to the endpoint already stored, so the order of calls is
 * endpoint(...), then the filter, then count/take/skip.
 */
package br.com.seltebex.tramitacaoprocesso.webservice;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.webservice.interfaces.IJsonWebConvertible;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class IntegradorWebBuilder<E, R> {

	private IJsonWebConvertible<E> conversorEntrada = null;

	private IJsonWebConvertible<R> conversorRetorno = null;

	private String endpoint = null;

	private Integer idTarefa = null;

	private String referencia = null;

	private Conexao conexao;

	private String origem;

	private Map<String, String> headers = null;

	/**
	 * Defaults to true, so a token is requested unless exigeTokenAcesso(false) is called.
	 */
	private boolean exigeTokenAcesso = true;

	public IntegradorWebBuilder<E, R> conversorEntrada(IJsonWebConvertible<E> conversorEntrada) {
		this.conversorEntrada = conversorEntrada;
		return this;
	}

	/**
	 * The given map is stored as is, and later addHeader calls write into it.
	 */
	public IntegradorWebBuilder<E, R> headers(Map<String, String> headers) {
		this.headers = headers;
		return this;
	}

	/**
	 * Requires a mutable map set earlier through headers(...), since the field starts null.
	 * Repeating a key overwrites its earlier value.
	 */
	public IntegradorWebBuilder<E, R> addHeader(String chave, String valor) {
		headers.put(chave, valor);
		return this;
	}

	public IntegradorWebBuilder<E, R> conversorRetorno(IJsonWebConvertible<R> conversorRetorno) {
		this.conversorRetorno = conversorRetorno;
		return this;
	}

	public IntegradorWebBuilder<E, R> conexao(Conexao conexao) {
		this.conexao = conexao;
		return this;
	}

	public IntegradorWebBuilder<E, R> endpoint(String endpoint) {
		this.endpoint = endpoint;
		return this;
	}

	public IntegradorWebBuilder<E, R> origem(String origem) {
		this.origem = origem;
		return this;
	}

	public IntegradorWebBuilder<E, R> referencia(String referencia) {
		this.referencia = referencia;
		return this;
	}

	public IntegradorWebBuilder<E, R> exigeTokenAcesso(boolean exigeTokenAcesso) {
		this.exigeTokenAcesso = exigeTokenAcesso;
		return this;
	}

	public IntegradorWebBuilder<E, R> adicionarFilter(String... filtros) {

		// For example, adicionarFilter("a", "b") yields ?filter=["a", "b"], and a call with no
		// arguments yields ?filter=[].
		String filter = "?filter=[" + Arrays.stream(filtros).map(item -> "\"" + item + "\"").collect(Collectors.joining(", ")) + "]";

		endpoint = endpoint + filter;
		return this;
	}

	public IntegradorWebBuilder<E, R> adicionarRequiCountTakeSkip(boolean requiCount, Integer take, Integer skip) {

		// For example, (true, 10, 0) appends &requi.Count=true&take=10&skip=0. The leading &
		// expects a query string already opened, as adicionarFilter does. A null take or skip is
		// written as the text null.
		endpoint = endpoint + "&requi.Count=" + requiCount + "&take=" + take + "&skip=" + skip;
		return this;
	}

	public IntegradorWeb<E, R> build() {
		// Validation runs first, so a missing endpoint or origem throws IllegalArgumentException
		// and no IntegradorWeb is created.
		consistirParametrosObrigatorios();
		return new IntegradorWeb<>(conversorEntrada, conversorRetorno, endpoint, conexao, origem, idTarefa, referencia, headers, exigeTokenAcesso);
	}

	private void consistirParametrosObrigatorios() {
		if (this.endpoint == null) throw new IllegalArgumentException("O endpoint é obrigatório.");
		if (this.origem == null) throw new IllegalArgumentException("O Sistema de origem é obrigatório. (TpOrigemType)");
	}

}
