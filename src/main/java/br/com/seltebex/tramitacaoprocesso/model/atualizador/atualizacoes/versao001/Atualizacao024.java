/*
 * Sets VERSAO to 1 on every TIPOFLUXOPROCESSO row, since the statement has no WHERE clause. It
 * must run before Atualizacao025 makes the column NOT NULL, which fails on any remaining nulls.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Atualiza todos os fluxos para versão 1
 */
public class Atualizacao024 extends AtualizacaoDeBancoBase {
	
	public Atualizacao024(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE TIPOFLUXOPROCESSO SET VERSAO = 1 ");

		executor.executar(sql);

		 
		
	}

}
