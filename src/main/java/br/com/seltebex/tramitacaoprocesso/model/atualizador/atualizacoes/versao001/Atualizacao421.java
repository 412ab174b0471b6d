/*
 * Adds three columns to PROCESSOANEXO and one to PROCESSOANEXOASSINATURA, all in a single executor
 * call. IF NOT EXISTS lets a rerun skip columns that already exist.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em PROCESSOANEXO as colunas INACESSIVEL, NOMEARQLOCALHISTORICO e MODELODOCUMENTO, e em PROCESSOANEXOASSINATURA a coluna NOMEARQLOCALHISTORICO.
 */
public class Atualizacao421 extends AtualizacaoDeBancoBase {

	public Atualizacao421(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		// Existing attachments get 0 in the new flag column.
		sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS INACESSIVEL INTEGER DEFAULT 0; ");
		// The same column name and size, VARCHAR(100), is added to both tables, here and in the
		// last statement.
		sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS NOMEARQLOCALHISTORICO VARCHAR(100); ");
		sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS MODELODOCUMENTO INTEGER DEFAULT 0; ");
		sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS NOMEARQLOCALHISTORICO VARCHAR(100); ");

		executor.executar(sql);
	}
}
