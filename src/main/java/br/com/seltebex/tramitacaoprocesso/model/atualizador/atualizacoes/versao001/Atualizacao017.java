/*
 * Creates the LOCAL table with one DDL statement, which is built in a StringBuilder and handed to
 * the inherited executor when processar runs. Key columns get their type text from
 * ddlUtil.getUUID(), which is appended right after each column name.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * TABELA LOCAL
 */
public class Atualizacao017 extends AtualizacaoDeBancoBase {
	
	public Atualizacao017(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE LOCAL( ");

		// IDLOCAL becomes the primary key at the end of the statement, and LOCALTRAMITACAO rows
		// created by Atualizacao018 point to it.
		sql.append("	IDLOCAL" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");

		sql.append("	CODIGO INTEGER NOT NULL, ");

		sql.append("	LOCAL VARCHAR(255), ");
		sql.append("	ORGAO VARCHAR(255), ");
		sql.append("	UNIDADE VARCHAR(255), ");

		//S = SIM; N = NÃO;
		sql.append("	ATIVO VARCHAR(1) NOT NULL, ");

		sql.append("	EXERCICIO INTEGER, ");
		
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
		 
		sql.append("	CONSTRAINT PK_LOCAL PRIMARY KEY (IDLOCAL), ");
		// Codes are unique per client, not across the whole table: two clients may each hold
		// CODIGO 1, but one client cannot hold it twice.
		sql.append("	CONSTRAINT AK_LOCAL_01 UNIQUE (IDCLIENTE, CODIGO) ");

		sql.append(" ); ");
		 
		executor.executar(sql);

		 
		
	}

}
