/*
 * Working replacement of the maker's library class
 * br.com.seltebex.autorizacao.util.endpointconta.ChamadorEndPointContaViaWs (not available),
 * written from its callers: one HTTP call to the account server, whose base URL is the key
 * "contaUrl" of the configuration file. The end point is relative to that URL; the token, when
 * given, goes as "Authorization: Bearer <token>"; parameters go as query parameters. The answer
 * is the body as text, or "" when the call fails or the server answers with an error status
 * (the callers fall back to their defaults then).
 */
package br.com.seltebex.autorizacao.util.endpointconta;

import br.com.seltebex.autorizacao.util.permissao.IOUtils;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChamadorEndPointContaViaWs {

	private static final Logger LOG = LoggerFactory.getLogger(ChamadorEndPointContaViaWs.class);

	/**
	 * @param urlConta base URL of the account server; null takes "contaUrl" of the configuration file
	 */
	public String chamarWsViaGetNoConta(String endPoint, String tokenJwt, String urlConta) {
		return chamarWsViaGetNoConta(endPoint, tokenJwt, urlConta, null);
	}

	public String chamarWsViaGetNoConta(String endPoint, String tokenJwt, String urlConta,
			List<ParametroRequest> parametros) {
		StringBuilder url = new StringBuilder(montarUrl(urlConta, endPoint));
		if (parametros != null) {
			for (ParametroRequest parametro : parametros) {
				url.append(url.indexOf("?") < 0 ? '?' : '&')
						.append(URLEncoder.encode(parametro.getNome(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(parametro.getValor() == null ? "" : parametro.getValor(),
								StandardCharsets.UTF_8));
			}
		}
		return chamar(url.toString(), "GET", tokenJwt, null);
	}

	/** @param metodo "POST" or "PUT"; the body is sent as JSON */
	public String chamarWsViaPostOuPutNoConta(String endPoint, String tokenJwt, String json, String metodo) {
		return chamar(montarUrl(null, endPoint), metodo, tokenJwt, json);
	}

	/** An end point that is a whole URL (http:// or https://) is used as it is. */
	private static String montarUrl(String urlConta, String endPoint) {
		if (endPoint.startsWith("http://") || endPoint.startsWith("https://")) {
			return endPoint;
		}
		String base = urlConta != null ? urlConta : ConfiguracaoFactory.lerPropriedades().getProperty("contaUrl", "");
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + "/" + (endPoint.startsWith("/") ? endPoint.substring(1) : endPoint);
	}

	private static String chamar(String url, String metodo, String tokenJwt, String json) {
		HttpURLConnection conexao = null;
		try {
			conexao = (HttpURLConnection) new URL(url).openConnection();
			conexao.setRequestMethod(metodo);
			conexao.setConnectTimeout(10000);
			conexao.setReadTimeout(60000);
			conexao.setRequestProperty("Accept", "application/json, text/plain, */*");
			if (tokenJwt != null) {
				conexao.setRequestProperty("Authorization", "Bearer " + tokenJwt);
			}
			if (json != null) {
				conexao.setDoOutput(true);
				conexao.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream saida = conexao.getOutputStream()) {
					saida.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conexao.getResponseCode();
			if (status < 200 || status >= 300) {
				LOG.warn("Servidor de contas respondeu {} a {} {}", status, metodo, url);
				return "";
			}
			try (InputStream entrada = conexao.getInputStream()) {
				return new String(IOUtils.toByteArray(entrada), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			LOG.warn("Falha ao chamar o servidor de contas: {} {}: {}", metodo, url, e.toString());
			return "";
		} finally {
			if (conexao != null) {
				conexao.disconnect();
			}
		}
	}
}
