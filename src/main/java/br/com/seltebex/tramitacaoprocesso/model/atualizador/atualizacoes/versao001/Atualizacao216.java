/*
 * Adds ocorrenciaextra to processoocorrencia as a required INTEGER with a default of 0, so every
 * existing occurrence starts at 0.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao216 extends AtualizacaoDeBancoBase {

	public Atualizacao216(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE processoocorrencia ");
		// Without DEFAULT 0, adding a NOT NULL column to a table that already has rows would be
		// rejected.
		sql.append("   ADD COLUMN ocorrenciaextra INTEGER NOT NULL DEFAULT 0 ");

		executor.executar(sql);
	}
}
