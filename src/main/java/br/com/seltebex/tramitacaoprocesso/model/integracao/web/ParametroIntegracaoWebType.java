package br.com.seltebex.tramitacaoprocesso.model.integracao.web;

/**
 * Names of the web-integration parameters in WEB_PARAMETRO (database 2), and the value that turns
 * the integration on.
 */
public enum ParametroIntegracaoWebType {

	INTEGRACAO_WEB("INTEGRACAO_WEB"),
	INTEGRACAO_WEB_SIM("S"),
	INTEGRACAO_WEB_URL_PRODUCAO("INTEGRACAO_WEB_URL_PRODUCAO");

	private final String name;

	ParametroIntegracaoWebType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
