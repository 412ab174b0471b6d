/*
 * Creates ETAPAPROCESSO, which holds the steps of a TIPOFLUXOPROCESSO, so it must run after that
 * table exists. Each step carries minimum and maximum times, a phase, a stage label, three
 * required flags and a required position in SEQUENCIA.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * TABELA ETAPAPROCESSO
 */
public class Atualizacao021 extends AtualizacaoDeBancoBase {
	
	public Atualizacao021(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE ETAPAPROCESSO( ");

		sql.append("	IDETAPAPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDTIPOFLUXOPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
		 
		sql.append("	FASE VARCHAR(50) NOT NULL, ");
		sql.append("	NOME VARCHAR(255) NOT NULL, ");
		
		// Both time limits are required integers; the schema does not link their values, so their
		// units and order are up to the code that writes them.
		sql.append("	TEMPOMINIMO INTEGER NOT NULL, ");
		sql.append("	TEMPOMAXIMO INTEGER NOT NULL, ");
		sql.append("	ETAPA VARCHAR(50) NOT NULL, ");
		
		sql.append("	INDEFIRIR VARCHAR(1) NOT NULL, ");
		sql.append("	CONCLUIR VARCHAR(1) NOT NULL, ");
		sql.append("	TODOSLOCAIS VARCHAR(1) NOT NULL, ");
		
		// Atualizacao031 later copies SEQUENCIA into CODIGO, so these values feed the
		// (IDTIPOFLUXOPROCESSO, CODIGO) unique key.
		sql.append("	SEQUENCIA INTEGER NOT NULL, ");
		
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");

		sql.append("	CONSTRAINT PK_ETAPAPROCESSO PRIMARY KEY (IDETAPAPROCESSO), ");
		// Allows one step per FASE within a flow; Atualizacao028 drops this key and Atualizacao033
		// reuses its name for CODIGO.
		sql.append("	CONSTRAINT AK_ETAPAPROCESSO_01 UNIQUE (IDTIPOFLUXOPROCESSO, FASE), ");
		sql.append("	CONSTRAINT FK_ETAPAPROC_TIPOFLUXPROC FOREIGN KEY (IDTIPOFLUXOPROCESSO) REFERENCES TIPOFLUXOPROCESSO(IDTIPOFLUXOPROCESSO) ");

		sql.append(" ); ");
		 
		executor.executar(sql);
	    
		 
		
	}

}
