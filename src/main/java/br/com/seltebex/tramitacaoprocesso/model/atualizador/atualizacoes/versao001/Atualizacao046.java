/*
 * Builds one CREATE TABLE statement for MODELODOC and runs it through executor.executar, using the
 * same key, client code and audit column layout as TIPOARQUIVO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao046 extends AtualizacaoDeBancoBase {

	public Atualizacao046(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE MODELODOC( ");
		sql.append("	IDMODELODOC"+ddlUtil.getUUID()+" NOT NULL, ");
		sql.append("	IDCLIENTE"+ddlUtil.getUUID()+" NOT NULL, ");
		sql.append("	CODIGO INTEGER NOT NULL, ");
		sql.append("	DESCRICAO VARCHAR(255) NOT NULL, ");
		// MODELO takes its type from ddlUtil.getText() and is required on every row.
		sql.append("	MODELO "+ddlUtil.getText()+" NOT NULL, ");		
		sql.append("	IDUSUARIOCRIADOR"+ddlUtil.getUUID()+"NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR"+ddlUtil.getUUID()+"NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDREGISTRORECEPCAO"+ddlUtil.getUUID()+", ");
		sql.append("	CONSTRAINT PK_MODELODOC PRIMARY KEY (IDMODELODOC), ");
		// CODIGO is unique per IDCLIENTE, not across the whole table.
		sql.append("	CONSTRAINT AK_MODELODOC_01 UNIQUE (IDCLIENTE, CODIGO) ");		
		sql.append(" ); ");
		
		executor.executar(sql);		
	}

}
