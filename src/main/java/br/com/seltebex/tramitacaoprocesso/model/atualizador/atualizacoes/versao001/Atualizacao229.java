/*
 * Adds a nullable MIME VARCHAR(100) column to PROCESSOANEXO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao229 extends AtualizacaoDeBancoBase {

	public Atualizacao229(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		// Atualizacao230 adds the same column to PROCESSOANEXOASSINATURA, and existing rows here
		// get NULL.
		sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " MIME VARCHAR(100) ");

		executor.executar(sql);
	}
}
