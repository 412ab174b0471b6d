package br.com.seltebex.tramitacaoprocesso.webservice;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.http.HttpMethods;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.http.HttpRequestAPI;
import br.com.seltebex.tramitacaoprocesso.webservice.interfaces.IJsonWebConvertible;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One call to a web service endpoint, built by IntegradorWebBuilder: the object sent is converted
 * by conversorEntrada and the reply by conversorRetorno. A reply outside 2xx, or a failure to
 * send, throws IllegalStateException with the status and body.
 * When exigeTokenAcesso is set, the access token of the setting integracaoWebToken (when present)
 * goes in the Authorization header.
 */
public class IntegradorWeb<E, R> {

	private static final Logger log = LoggerFactory.getLogger(IntegradorWeb.class);

	private final IJsonWebConvertible<E> conversorEntrada;
	private final IJsonWebConvertible<R> conversorRetorno;
	private final String endpoint;
	private final Conexao conexao;
	private final String origem;
	private final Integer idTarefa;
	private final String referencia;
	private final Map<String, String> headers;
	private final boolean exigeTokenAcesso;

	public IntegradorWeb(IJsonWebConvertible<E> conversorEntrada, IJsonWebConvertible<R> conversorRetorno, String endpoint,
			Conexao conexao, String origem, Integer idTarefa, String referencia, Map<String, String> headers,
			boolean exigeTokenAcesso) {
		this.conversorEntrada = conversorEntrada;
		this.conversorRetorno = conversorRetorno;
		this.endpoint = endpoint;
		this.conexao = conexao;
		this.origem = origem;
		this.idTarefa = idTarefa;
		this.referencia = referencia;
		this.headers = headers;
		this.exigeTokenAcesso = exigeTokenAcesso;
	}

	/** GET of the endpoint. */
	public R obterObjeto() {
		return executar(HttpMethods.GET, null);
	}

	/** POST of a new object. */
	public R enviar(E objeto) {
		return executar(HttpMethods.POST, conversorEntrada.toJsonWeb(objeto));
	}

	/** PUT of an existing object. */
	public R atualizar(E objeto) {
		return executar(HttpMethods.PUT, conversorEntrada.toJsonWeb(objeto));
	}

	private R executar(HttpMethods metodo, String json) {
		Map<String, String> cabecalhos = headers == null ? new HashMap<>() : new HashMap<>(headers);
		if (exigeTokenAcesso) {
			String token = ConfiguracaoFactory.lerPropriedades().getProperty("integracaoWebToken");
			if (token != null && !token.isBlank()) {
				cabecalhos.put("Authorization", token);
			}
		}
		log.info("Integração web {} {} (origem {}, referência {})", metodo, endpoint, origem, referencia);
		HttpRequestAPI.HttpResult resultado = HttpRequestAPI.sendRequest(codificar(endpoint), metodo, null, cabecalhos, json);
		if (resultado.error != null || resultado.statusCode < 200 || resultado.statusCode > 299) {
			throw new IllegalStateException("Falha na integração web " + metodo + " " + endpoint + " (origem " + origem
					+ ", referência " + referencia + "): " + (resultado.error != null ? resultado.error
							: resultado.statusCode + " " + resultado.body));
		}
		return conversorRetorno == null ? null : conversorRetorno.jsonWebToModel(resultado.body);
	}

	/**
	 * The builder writes filters raw (quotes, brackets, spaces); they are percent-encoded here.
	 */
	private static String codificar(String endereco) {
		try {
			URL url = new URL(endereco);
			return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), null).toASCIIString();
		} catch (MalformedURLException | URISyntaxException e) {
			throw new IllegalArgumentException("Endpoint inválido: " + endereco, e);
		}
	}

}
