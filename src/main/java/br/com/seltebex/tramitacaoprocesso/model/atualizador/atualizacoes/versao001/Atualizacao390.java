/*
 * Adds the PARTICULAR column to MESAVIRTUALGAVETA with a default of 0, typed as INTEGER on
 * Postgres and as NUMBER(1) on Oracle.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao390 extends AtualizacaoDeBancoBase {

	public Atualizacao390(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		if (ddlUtil.ehBancoPostgres())
			sql.append(" ALTER TABLE MESAVIRTUALGAVETA ADD " + ddlUtil.getAddColumn() + " PARTICULAR INTEGER DEFAULT 0 ");
		// NUMBER(1) allows a single digit, from -9 to 9. On both databases, rows that already
		// exist receive the default 0.
		if (ddlUtil.ehBancoOracle())
			sql.append(" ALTER TABLE MESAVIRTUALGAVETA ADD " + ddlUtil.getAddColumn() + " PARTICULAR NUMBER(1) DEFAULT 0 ");

		executor.executar(sql);
	}

}
