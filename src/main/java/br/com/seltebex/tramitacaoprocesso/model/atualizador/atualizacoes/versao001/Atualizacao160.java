/*
 * Recreates FK_LOCALTRAM_LOCALREFSCP so LOCALTRAMITACAO.IDLOCALREFSCP references LOCALREFSCP; each
 * non-null value copied in Atualizacao158 must match an existing LOCALREFSCP key for the statement
 * to succeed.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao160 extends AtualizacaoDeBancoBase {
	
	public Atualizacao160(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE LOCALTRAMITACAO ADD CONSTRAINT FK_LOCALTRAM_LOCALREFSCP FOREIGN KEY (IDLOCALREFSCP) REFERENCES LOCALREFSCP(IDLOCALREFSCP)  ");
		
		executor.executar(sql);						
	}
}
