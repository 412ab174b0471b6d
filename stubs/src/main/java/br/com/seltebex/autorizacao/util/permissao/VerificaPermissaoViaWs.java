/*
 * Working replacement of the maker's library class
 * br.com.seltebex.autorizacao.util.permissao.VerificaPermissaoViaWs (not available), written from
 * its callers: asks the account server (POST "permissao/verificar" under "contaUrl" of the
 * configuration file, with the caller's token) whether the user holds the level on the REST class.
 * The answer is the form as the server returns it; when the server can't be asked or gives no
 * answer, the form comes back with an error, so the permission counts as refused.
 */
package br.com.seltebex.autorizacao.util.permissao;

import br.com.seltebex.autorizacao.util.endpointconta.ChamadorEndPointContaViaWs;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class VerificaPermissaoViaWs {

	/** @param urlConta base URL of the account server; null takes "contaUrl" of the configuration file */
	public VerificarPermissaoFormulario verificarPermissao(VerificarPermissaoFormulario formulario, String tokenJwt,
			String urlConta) {
		Gson gson = new Gson();
		String endPoint = urlConta == null ? "permissao/verificar" : urlConta.replaceAll("/+$", "") + "/permissao/verificar";
		String resposta = new ChamadorEndPointContaViaWs().chamarWsViaPostOuPutNoConta(endPoint, tokenJwt,
				gson.toJson(formulario), "POST");
		VerificarPermissaoFormulario respondido = null;
		try {
			respondido = resposta == null || resposta.isBlank() ? null
					: gson.fromJson(resposta, VerificarPermissaoFormulario.class);
		} catch (JsonParseException e) {
			respondido = null;
		}
		if (respondido == null || respondido.getEsMensagens() == null) {
			formulario.getEsMensagens().adicionarNovoErro("Não foi possível verificar a permissão no servidor de contas.");
			return formulario;
		}
		return respondido;
	}
}
