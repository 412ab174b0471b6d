package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.autorizacao.util.endpointconta.ParametroRequest;
import br.com.seltebex.autorizacao.util.permissao.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class ChamadorEndPointViaWs {

	/**
	 * Read timeout in milliseconds: 300000 ms is five minutes.
	 */
	private static final int TIME_OUT = 300000;
	
	public String chamarWsViaGet(String urlBackend, String endPoint) {
		// Delegates with a null parameter list, so no extra headers are sent.
		return this.chamarWsViaGet(urlBackend, endPoint, null);
	}
	
	public String chamarWsViaGet(String urlBackend, String endPoint, List<ParametroRequest> parametros) {

		// Returned unchanged for blank inputs and when a helper throws.
		String jsonString = "";

		if (urlBackend == null || urlBackend.isBlank()){
			return jsonString;
		}

		if (endPoint == null || endPoint.isBlank()){
			return jsonString;
		}

		var url = urlBackend + "/" + endPoint;

		try {
			// The prefix test is case-sensitive, and any other prefix goes to the plain helper.
			if(urlBackend.startsWith("https://")){
				jsonString = this.invocarServicoViaGetHttps(url, parametros);
			} else {
				jsonString = this.invocarServicoViaGet(url, parametros);
			}

		} catch (Exception e) {
			// The stack trace is printed and the exception is dropped, so the method returns "".
			e.printStackTrace();
		}

		return jsonString;
	}

	private String invocarServicoViaGetHttps(String urlParaRequisicaoGet, List<ParametroRequest> parametros) throws Exception{
		URL url = new URL(urlParaRequisicaoGet);
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setReadTimeout(ChamadorEndPointViaWs.TIME_OUT);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setDoOutput(true);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.setRequestProperty("Accept-Charset", "UTF-8");

		// Each parameter becomes a request header (getNome as name, getValor as value), not a
		// query-string entry; addRequestProperty keeps repeated names.
		if (parametros != null && parametros.size() > 0){
			for (var parametro : parametros){
				connection.addRequestProperty(parametro.getNome(), parametro.getValor());
			}
		}
		String stringResposta = null;
		// HttpURLConnection.getInputStream throws for error statuses such as 404 or 500, and the
		// public method turns that into "".
		try(InputStream input = connection.getInputStream()) {
			byte[] bytes = IOUtils.toByteArray(input);
			stringResposta = new String(bytes, StandardCharsets.UTF_8);
			connection.disconnect();
		}

		return stringResposta;
	}

	/**
	 * Same steps as the HTTPS helper, using a plain HttpURLConnection.
	 */
	private String invocarServicoViaGet(String urlParaRequisicaoGet, List<ParametroRequest> parametros) throws Exception {

		URL url = new URL(urlParaRequisicaoGet);
		HttpURLConnection conex = (HttpURLConnection) url.openConnection();
		conex.setReadTimeout(ChamadorEndPointViaWs.TIME_OUT);
		conex.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conex.setDoOutput(true);
		conex.setRequestMethod("GET");
		conex.setDoInput(true);
		conex.setRequestProperty("Accept-Charset", "UTF-8");

		if (parametros != null && parametros.size() > 0){
			for (var parametro : parametros){
				conex.addRequestProperty(parametro.getNome(), parametro.getValor());
			}
		}

		String stringResposta = null;
		try (InputStream input = conex.getInputStream()) {
			byte[] bytes = IOUtils.toByteArray(input);
			stringResposta = new String(bytes, StandardCharsets.UTF_8);
			conex.disconnect();

		}
		
		return stringResposta;
	}

 
}
