package br.com.seltebex.tramitacaoprocesso.model.integracao.web;

import br.com.seltebex.dao.Conexao;

public class VerificaIntegracaoContabilidadeWeb {
	
	private Conexao conexao;
	
	public VerificaIntegracaoContabilidadeWeb(Conexao conexao) {
		this.conexao = conexao;
	}
	
	/**
	 * RN: Metodo que verifica, pelo parametro INTEGRACAO_WEB, se a integração web está ativa
	 */
	public boolean isIntegrado() {
		
		String integrado = new ParameterSystemWebDAO(conexao).getParameterString(ParametroIntegracaoWebType.INTEGRACAO_WEB);
					
		// Exact, case-sensitive match against the name of INTEGRACAO_WEB_SIM; any other stored
		// value means not integrated.
		return integrado.equals(ParametroIntegracaoWebType.INTEGRACAO_WEB_SIM.getName());
	}

}
