/*
 * Creates ETAPAPROCESSOLOCAL, a link table that assigns LOCALTRAMITACAO rows to an ETAPAPROCESSO
 * step; both referenced tables must already exist when it runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * TABELA ETAPAPROCESSOLOCAL
 */
public class Atualizacao022 extends AtualizacaoDeBancoBase {
	
	public Atualizacao022(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE ETAPAPROCESSOLOCAL( ");

		sql.append("	IDETAPAPROCESSOLOCAL" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDETAPAPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
		// All three ids are required, so each link row points at exactly one step and one
		// location.
		sql.append("	IDLOCALTRAMITACAO" + ddlUtil.getUUID() + " NOT NULL, ");
		
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
		 
		// Only the primary key enforces uniqueness, so the same step and location pair can be
		// stored in more than one row.
		sql.append("	CONSTRAINT PK_ETAPAPROCESSOLOCAL PRIMARY KEY (IDETAPAPROCESSOLOCAL), ");
		 
		sql.append("	CONSTRAINT FK_ETAPAPROCLOCAL_ETAPAPROC FOREIGN KEY (IDETAPAPROCESSO) REFERENCES ETAPAPROCESSO(IDETAPAPROCESSO), ");
		
		sql.append("	CONSTRAINT FK_ETAPAPROCLOCAL_LOCALTRAM FOREIGN KEY (IDLOCALTRAMITACAO) REFERENCES LOCALTRAMITACAO(IDLOCALTRAMITACAO) ");

		sql.append(" ); ");
		 
		executor.executar(sql);

		 
		
	}

}
