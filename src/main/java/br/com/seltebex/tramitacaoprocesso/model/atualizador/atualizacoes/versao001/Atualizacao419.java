/*
 * Adds three integer flag columns to PARAMETRO, taking the column keyword from ddlUtil. IF NOT
 * EXISTS turns a rerun into a no-op for columns that already exist.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em PARAMETRO as colunas OBRIGALOGINCIDADAO, REGRAVISUALIZACAOFISCAL e TRAMITAENTREENTIDADES (0/1).
 */
public class Atualizacao419 extends AtualizacaoDeBancoBase {

	public Atualizacao419(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		// Only this column is NOT NULL. Its DEFAULT 0 fills existing rows, so the constraint holds
		// on tables that already have data.
		sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS OBRIGALOGINCIDADAO INTEGER NOT NULL DEFAULT 0; ");
		sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS REGRAVISUALIZACAOFISCAL INTEGER DEFAULT 0; ");
		sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS TRAMITAENTREENTIDADES INTEGER DEFAULT 0; ");

		// All three statements go to the executor in one call.
		executor.executar(sql);
	}
}
