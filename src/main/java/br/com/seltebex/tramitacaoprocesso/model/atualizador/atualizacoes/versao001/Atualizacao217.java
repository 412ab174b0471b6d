/*
 * Adds vigente to processoocorrencia as a required INTEGER, set to 0 for every row already
 * present.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao217 extends AtualizacaoDeBancoBase {

	public Atualizacao217(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE processoocorrencia ");
		// Atualizacao218 relies on this column existing when it sets current occurrences to 1.
		sql.append("   ADD COLUMN vigente INTEGER NOT NULL DEFAULT 0 ");

		executor.executar(sql);
	}
}
