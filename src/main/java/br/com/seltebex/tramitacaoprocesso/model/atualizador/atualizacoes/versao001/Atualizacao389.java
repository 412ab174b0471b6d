/*
 * Adds QUANTIDADEARQUIVOSSIMULTANEOSUPLOAD to PARAMETRO with a default of 25, choosing the column
 * type according to the database ddlUtil reports.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao389 extends AtualizacaoDeBancoBase {

	public Atualizacao389(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		// Postgres gets INTEGER, while Oracle gets NUMBER(2), which allows only two digits, so
		// stored values must stay between -99 and 99.
		if (ddlUtil.ehBancoPostgres())
			sql.append(" ALTER TABLE PARAMETRO ADD " +ddlUtil.getAddColumn()+ " QUANTIDADEARQUIVOSSIMULTANEOSUPLOAD INTEGER DEFAULT 25 ");
		if (ddlUtil.ehBancoOracle())
			sql.append(" ALTER TABLE PARAMETRO ADD " +ddlUtil.getAddColumn()+ " QUANTIDADEARQUIVOSSIMULTANEOSUPLOAD NUMBER(2) DEFAULT 25 ");
		
		executor.executar(sql);
	}

}
