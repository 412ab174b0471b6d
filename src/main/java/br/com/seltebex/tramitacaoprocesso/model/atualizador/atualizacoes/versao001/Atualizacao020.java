/*
 * Creates TIPOFLUXOPROCESSO, the per-client flow definition that ETAPAPROCESSO rows point to. Most
 * of its settings are NOT NULL single-character flags, so every insert must supply each one. Later
 * updates in this package add VERSAO and HORASMAXIMA and replace the unique key built here.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * TABELA TIPOFLUXOPROCESSO
 */
public class Atualizacao020 extends AtualizacaoDeBancoBase {
	
	public Atualizacao020(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		  
		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE TIPOFLUXOPROCESSO( ");

		sql.append("	IDTIPOFLUXOPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
		 
		sql.append("	CODIGO INTEGER NOT NULL, ");
		 
		//S = SIM; N = NÃO;
		sql.append("	ATIVO VARCHAR(1) NOT NULL, ");
		// TIPOPROCESSO and INSTRUCAO are both required text columns of up to 255 characters.
		sql.append("	TIPOPROCESSO VARCHAR(255) NOT NULL, ");
		sql.append("	INSTRUCAO VARCHAR(255) NOT NULL, ");
		
		//S = SIM; N = NÃO;
		sql.append("	OBRIGALEITURAINSTRUCAO VARCHAR(1) NOT NULL, ");
		
		//S = SIM; N = NÃO;
		sql.append("	INTERNO VARCHAR(1) NOT NULL, ");

		//ENUM TipoCaracteristicaEnum
		sql.append("	TIPOCARACTERISTICA VARCHAR(50) NOT NULL, ");
		
		//S = SIM; N = NÃO;
		sql.append("	LIBERACAOAUTOMATICAEXTERNO VARCHAR(1) NOT NULL, ");
		
		//S = SIM; N = NÃO;
		sql.append("	CONTROLARORDEMETAPAS VARCHAR(1) NOT NULL, ");
		
		//S = SIM; N = NÃO;
		sql.append("	CONFIRMARATIVACAOVERSAO VARCHAR(1) NOT NULL, ");
		
		
		// The creator, updater and their timestamps are required on insert, while
		// IDREGISTRORECEPCAO may stay null.
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");

		sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
		 
		sql.append("	CONSTRAINT PK_TIPOFLUXOPROCESSO PRIMARY KEY (IDTIPOFLUXOPROCESSO), ");
		// Atualizacao026 drops this (IDCLIENTE, CODIGO) key and Atualizacao027 recreates it with
		// VERSAO, so code must not rely on its shape here.
		sql.append("	CONSTRAINT AK_TIPOFLUXOPROCESSO_01 UNIQUE (IDCLIENTE, CODIGO) ");

		sql.append(" ); ");
		 
		executor.executar(sql);

		 
		
	}

}
