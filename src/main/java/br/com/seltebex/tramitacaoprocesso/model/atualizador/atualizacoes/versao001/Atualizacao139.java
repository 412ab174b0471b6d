/*
 * Drops the IDREGISTRORECEPCAO column from PESSOA through one ALTER TABLE statement run by the
 * inherited executor; values stored in that column are not copied anywhere first.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao139 extends AtualizacaoDeBancoBase {
	
	public Atualizacao139(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN IDREGISTRORECEPCAO ");
		
		executor.executar(sql);						
	}
}
