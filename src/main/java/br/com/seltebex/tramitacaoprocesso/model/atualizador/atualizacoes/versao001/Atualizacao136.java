/*
 * Drops the TELEFONE column from PESSOA through one ALTER TABLE statement run by the inherited
 * executor; any data still held in that column is gone once it runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao136 extends AtualizacaoDeBancoBase {
	
	public Atualizacao136(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN TELEFONE ");
		
		executor.executar(sql);						
	}
}
