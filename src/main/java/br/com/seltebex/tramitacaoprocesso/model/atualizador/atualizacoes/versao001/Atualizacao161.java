/*
 * Drops IDLOCAL from LOCALTRAMITACAO; its values remain only in IDLOCALREFSCP, filled by
 * Atualizacao158, so that copy must run first.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao161 extends AtualizacaoDeBancoBase {
	
	public Atualizacao161(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE LOCALTRAMITACAO DROP COLUMN IDLOCAL  ");
		
		executor.executar(sql);						
	}
}
