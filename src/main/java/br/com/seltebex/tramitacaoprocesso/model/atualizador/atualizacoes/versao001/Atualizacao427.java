/*
 * Adds two columns to PESSOA in one executor call. IF NOT EXISTS skips columns that already exist.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em PESSOA as colunas EMAIL (retirada na Atualizacao137) e EXTERNO (0/1).
 */
public class Atualizacao427 extends AtualizacaoDeBancoBase {

	public Atualizacao427(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS EMAIL VARCHAR(250); ");
		// Existing rows get 0 in the new flag column.
		sql.append(" ALTER TABLE PESSOA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS EXTERNO INTEGER DEFAULT 0; ");

		executor.executar(sql);
	}
}
