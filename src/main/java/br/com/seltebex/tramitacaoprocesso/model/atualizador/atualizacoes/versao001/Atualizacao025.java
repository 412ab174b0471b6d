/*
 * Makes TIPOFLUXOPROCESSO.VERSAO required by passing the table and column names to
 * ddlUtil.setarCampoComoNaoNulo; it relies on Atualizacao024 having already filled every row.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Coluna VERSAO de TIPOFLUXOPROCESSO setada como NOT NULL
 */
public class Atualizacao025 extends AtualizacaoDeBancoBase {
	
	public Atualizacao025(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		ddlUtil.setarCampoComoNaoNulo("TIPOFLUXOPROCESSO", "VERSAO");

		 
		
	}

}
