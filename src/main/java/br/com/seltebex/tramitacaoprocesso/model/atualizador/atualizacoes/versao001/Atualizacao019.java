/*
 * Creates LOCALTRAMITACAOPESSOA, which ties a PESSOA row to a LOCALTRAMITACAO row and labels the
 * link with TIPO. Both parent tables must exist before this statement runs because of its foreign
 * keys.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * TABELA LOCALTRAMITACAOPESSOA
 */
public class Atualizacao019 extends AtualizacaoDeBancoBase {
	
	public Atualizacao019(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		  
		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE LOCALTRAMITACAOPESSOA( ");

		sql.append("	IDLOCALTRAMITACAOPESSOA" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDLOCALTRAMITACAO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDPESSOA" + ddlUtil.getUUID() + " NOT NULL, ");
		// TIPO is required free text of at most 15 characters; the schema sets no list of allowed
		// values.
		sql.append("	TIPO VARCHAR(15) NOT NULL, ");

		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
		 
		sql.append("	CONSTRAINT PK_LOCALTRAMITACAOPESSOA PRIMARY KEY (IDLOCALTRAMITACAOPESSOA), ");
		// IDLOCALTRAMITACAOPESSOA is already the primary key, so every pair here is unique by that
		// column alone; the schema itself does not stop one IDPESSOA from appearing twice for the
		// same IDLOCALTRAMITACAO.
		sql.append("	CONSTRAINT AK_LOCALTRAMITACAOPESSOA_01 UNIQUE (IDLOCALTRAMITACAOPESSOA, IDLOCALTRAMITACAO), ");
		 
		sql.append("	CONSTRAINT FK_LOCALTRAMPES_LOCALTRAM FOREIGN KEY (IDLOCALTRAMITACAO) REFERENCES LOCALTRAMITACAO(IDLOCALTRAMITACAO), ");
		sql.append("	CONSTRAINT FK_LOCALTRAMPES_PESSOA FOREIGN KEY (IDPESSOA) REFERENCES PESSOA(IDPESSOA) ");

		sql.append(" ); ");
		 
		executor.executar(sql);

		 
		
	}

}
