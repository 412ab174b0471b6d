/*
 * Adds CODIGO to ETAPAPROCESSO as a nullable integer so the column can be created on tables that
 * already have rows. Atualizacao031 then fills it and Atualizacao032 makes it required.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Adiciona campo CODIGO em etapa processo
 */
public class Atualizacao030 extends AtualizacaoDeBancoBase {
	
	public Atualizacao030(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE ETAPAPROCESSO ADD " + ddlUtil.getAddColumn() + " CODIGO INTEGER ");

		executor.executar(sql);

		 
		
	}

}
