/*
 * Drops the INSCRICAOMUNICIPAL column from PESSOA through a single ALTER TABLE statement run by
 * the inherited executor; no data from it is moved before the drop.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao145 extends AtualizacaoDeBancoBase {
	
	public Atualizacao145(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN INSCRICAOMUNICIPAL ");
		
		executor.executar(sql);						
	}
}
