package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

/**
 * Valores de preenchimento de um pré-cadastro de pessoa: um campo com getValue() de NAO_DEFINIDO
 * não foi informado.
 */
public enum TpPreCadastroType {

	NAO_DEFINIDO("NÃO DEFINIDO");

	private final String value;

	TpPreCadastroType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
