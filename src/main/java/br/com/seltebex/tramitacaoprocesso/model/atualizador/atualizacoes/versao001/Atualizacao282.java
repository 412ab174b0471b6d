package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao282 extends AtualizacaoDeBancoBase {

	public Atualizacao282(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		// Atualizacao284 references this table, and Atualizacao291 and Atualizacao293 alter it, so
		// this update must run before those.
		sql.append(" CREATE TABLE DOCUMENTO ( ");
		sql.append("	IDDOCUMENTO " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	CODIGO INTEGER NOT NULL, ");
		sql.append("	NOME VARCHAR(250) NOT NULL, ");
		sql.append("	NOMEARQUIVOLOCAL VARCHAR(250) NOT NULL, ");
		sql.append("	MIME VARCHAR(100) NOT NULL, ");
		sql.append("	SITUACAO VARCHAR(100) NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	CONSTRAINT PK_DOCUMENTO PRIMARY KEY (IDDOCUMENTO), ");
		// No foreign key is declared in this table, so the database does not check IDCLIENTE or
		// the user columns against other tables.
		sql.append("	CONSTRAINT AK_DOCUMENTO_01 UNIQUE (IDDOCUMENTO, IDCLIENTE) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}
}
