/*
 * Adds a nullable integer HORASMAXIMA column to TIPOFLUXOPROCESSO using the fragment from
 * ddlUtil.getAddColumn(); existing flows get null, and nothing later in this package fills the
 * column or makes it required.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Adiciona campo horas máximas no fluxo de processo
 */
public class Atualizacao029 extends AtualizacaoDeBancoBase {
	
	public Atualizacao029(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ADD " + ddlUtil.getAddColumn() + " HORASMAXIMA INTEGER ");

		executor.executar(sql);

		 
		
	}

}
