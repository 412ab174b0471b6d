/*
 * Adds a nullable integer VERSAO column to TIPOFLUXOPROCESSO, with the fragment from
 * ddlUtil.getAddColumn() placed after ADD. Existing rows hold null until Atualizacao024 fills them
 * and Atualizacao025 makes the column required.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * adiciona coluna de versionamento para o fluxo de processo
 */
public class Atualizacao023 extends AtualizacaoDeBancoBase {
	
	public Atualizacao023(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ADD " + ddlUtil.getAddColumn() + " VERSAO INTEGER ");

		executor.executar(sql);

		 
		
	}

}
