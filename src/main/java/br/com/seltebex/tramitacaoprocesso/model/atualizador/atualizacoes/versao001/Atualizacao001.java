/*
 * Creates the LOG table, which holds a UUID-typed key and user id, a timestamp, an integer action
 * code, the affected table name and primary-key value, and an optional IP, and runs the DDL
 * through executor. Nothing is inserted between each column name, the getUUID text and NOT NULL,
 * so any separating spaces must come from getUUID.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao001 extends AtualizacaoDeBancoBase {

	public Atualizacao001(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE LOG ");
		sql.append(" ( ");
		sql.append("   IDLOG" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("   IDUSUARIO" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("   DATA TIMESTAMP NOT NULL, ");
		sql.append("   ACAO INTEGER NOT NULL, ");
		sql.append("   NOMETABELA VARCHAR(255) NOT NULL, ");
		sql.append("   VALORCHAVEPRIMARIA VARCHAR(255) NOT NULL, ");
		sql.append("   IP VARCHAR(50), ");
		sql.append("   CONSTRAINT PK_LOG PRIMARY KEY (IDLOG) ");
		sql.append(" ); ");
		executor.executar(sql);
	}

}
