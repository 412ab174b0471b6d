/*
 * Makes ETAPAPROCESSO.CODIGO required through ddlUtil.setarCampoComoNaoNulo, so it depends on
 * Atualizacao031 having already filled CODIGO on every existing row.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Coluna CODIGO de ETAPAPROCESSO setada como NOT NULL
 */
public class Atualizacao032 extends AtualizacaoDeBancoBase {
	
	public Atualizacao032(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		ddlUtil.setarCampoComoNaoNulo("ETAPAPROCESSO", "CODIGO");

		 
		
	}

}
