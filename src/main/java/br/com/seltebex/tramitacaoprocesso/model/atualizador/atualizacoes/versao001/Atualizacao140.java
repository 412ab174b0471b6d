/*
 * Removes the NOMEFANTASIA column from PESSOA with a single ALTER TABLE statement sent to the
 * inherited executor; its data is not moved elsewhere before the drop.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao140 extends AtualizacaoDeBancoBase {
	
	public Atualizacao140(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN NOMEFANTASIA ");
		
		executor.executar(sql);						
	}
}
