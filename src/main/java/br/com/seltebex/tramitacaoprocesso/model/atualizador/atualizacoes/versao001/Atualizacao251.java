/*
 * Creates the LOCALGRUPO table, which links a GRUPOLOCALTRAMITACAO row to a LOCALTRAMITACAO row
 * through two required foreign keys, and hands the statement to the inherited executor in one
 * call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao251 extends AtualizacaoDeBancoBase{

	public Atualizacao251(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE LOCALGRUPO( ");
		// The column type comes from ddlUtil.getUUID() rather than being written here; the table
		// declares no primary key or unique constraint.
		sql.append("	IDGRUPOLOCALTRAMITACAO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDLOCALTRAMITACAO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	CONSTRAINT FK_GRUPOLOCALTRAMITACAO FOREIGN KEY (IDGRUPOLOCALTRAMITACAO) REFERENCES GRUPOLOCALTRAMITACAO(IDGRUPOLOCALTRAMITACAO), ");
		sql.append("	CONSTRAINT FK_LOCALTRAMITACAO FOREIGN KEY (IDLOCALTRAMITACAO) REFERENCES LOCALTRAMITACAO(IDLOCALTRAMITACAO) ");
		sql.append(" ); ");
		
		executor.executar(sql);
		
	}

}
