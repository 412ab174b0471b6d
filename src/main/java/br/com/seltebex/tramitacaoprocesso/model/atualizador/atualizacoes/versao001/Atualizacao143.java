/*
 * Drops the SITE column from PESSOA with one ALTER TABLE statement that the inherited executor
 * runs; the constructor passes the version straight to the base class.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao143 extends AtualizacaoDeBancoBase {
	
	public Atualizacao143(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN SITE ");
		
		executor.executar(sql);						
	}
}
