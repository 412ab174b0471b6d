/*
 * Adds PRAZOREQUERENTEEXTERNOTRAMITAR to PARAMETRO with a default of 0, appending only the clause
 * that matches the database ddlUtil detects.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao392 extends AtualizacaoDeBancoBase {

	public Atualizacao392(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		if (ddlUtil.ehBancoPostgres())
			sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " PRAZOREQUERENTEEXTERNOTRAMITAR INTEGER DEFAULT 0 ");
		// NUMBER(4) limits Oracle values to four digits, from -9999 to 9999, a narrower range than
		// the Postgres INTEGER.
		if (ddlUtil.ehBancoOracle())
			sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " PRAZOREQUERENTEEXTERNOTRAMITAR NUMBER(4) DEFAULT 0 ");

		executor.executar(sql);
	}

}
