/*
 * Adds the permiteocorrenciaextra INTEGER column to PARAMETRO as a required column with a default
 * of 0.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao215 extends AtualizacaoDeBancoBase {

	public Atualizacao215(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PARAMETRO ");
		// DEFAULT 0 is what allows a NOT NULL column to be added while PARAMETRO already holds
		// rows, and those rows receive 0.
		sql.append("   ADD COLUMN permiteocorrenciaextra INTEGER NOT NULL DEFAULT 0 ");

		executor.executar(sql);
	}
}
