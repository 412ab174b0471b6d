/*
 * Creates LOCALTRAMITACAO, a per-client record with a name, address and contact fields that can
 * also link to a LOCAL row and a city code. The statement is built column by column and run once
 * through the executor. Because of its foreign keys, LOCAL and CIDADEIBGE must already exist when
 * it runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * TABELA LOCALTRAMITACAO
 */
public class Atualizacao018 extends AtualizacaoDeBancoBase {
	
	public Atualizacao018(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE LOCALTRAMITACAO( ");

		sql.append("	IDLOCALTRAMITACAO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	CODIGO INTEGER NOT NULL, ");
		sql.append("	ATIVO VARCHAR(1) NOT NULL, ");
		sql.append("	NOME VARCHAR(255) NOT NULL, ");
		
		sql.append("	CEP VARCHAR(8), ");
		sql.append("	RUA VARCHAR(255), ");
		sql.append("	NUMERO VARCHAR(10), ");
		sql.append("	COMPLEMENTO VARCHAR(50), ");
		sql.append("	BAIRRO VARCHAR(50), ");
		sql.append("	ESTADO VARCHAR(2), ");
		// CIDADE is an integer that the last constraint matches against CIDADEIBGE.CODIGOIBGE, so
		// it accepts only codes present there, or null.
		sql.append("	CIDADE INTEGER, ");
		sql.append("	TELEFONE VARCHAR(10), ");
		sql.append("	CELULAR VARCHAR(11), ");
		sql.append("	EMAIL VARCHAR(100), ");
		// IDLOCAL has no NOT NULL, so a row may exist without a LOCAL; when it is set, it must
		// match an existing LOCAL.IDLOCAL.
		sql.append("	IDLOCAL" + ddlUtil.getUUID() + ", ");

		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
		 
		sql.append("	CONSTRAINT PK_LOCALTRAMITACAO PRIMARY KEY (IDLOCALTRAMITACAO), ");
		// As in LOCAL, CODIGO is unique within each client, so inserting a second row with the
		// same client and code fails.
		sql.append("	CONSTRAINT AK_LOCALTRAMITACAO_01 UNIQUE (IDCLIENTE, CODIGO), ");
		 
		sql.append("	CONSTRAINT FK_LOCALTRAM_LOCAL FOREIGN KEY (IDLOCAL) REFERENCES LOCAL(IDLOCAL), ");
		sql.append("	CONSTRAINT FK_LOCALTRAM_CIDADEIBGE FOREIGN KEY (CIDADE) REFERENCES CIDADEIBGE(CODIGOIBGE) ");

		sql.append(" ); ");
		 
		executor.executar(sql);

		 
		
	}

}
