/*
 * Drops constraint FK_LOCALTRAM_LOCALREFSCP from LOCALTRAMITACAO so that Atualizacao160 can
 * recreate a constraint with that same name over the IDLOCALREFSCP column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao159 extends AtualizacaoDeBancoBase {
	
	public Atualizacao159(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE LOCALTRAMITACAO DROP CONSTRAINT FK_LOCALTRAM_LOCALREFSCP  ");
		
		executor.executar(sql);						
	}
}
