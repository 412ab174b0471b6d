package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao285 extends AtualizacaoDeBancoBase {

	public Atualizacao285(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE GRUPOASSINANTE ( ");
		sql.append("	IDGRUPOASSINANTE " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
		// CODIGO is a required integer with no unique constraint of its own.
		sql.append("	CODIGO INTEGER NOT NULL, ");
		sql.append("	NOME VARCHAR(250) NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	CONSTRAINT PK_GRUPOASSINANTE PRIMARY KEY (IDGRUPOASSINANTE), ");
		// The table declares no foreign keys, so IDCLIENTE is not checked here.
		// GRUPOASSINANTEPESSOA and DOCUMENTOASSINATURA later reference IDGRUPOASSINANTE.
		sql.append("	CONSTRAINT AK_GRUPOASSINANTE_01 UNIQUE (IDGRUPOASSINANTE, IDCLIENTE) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}
}
