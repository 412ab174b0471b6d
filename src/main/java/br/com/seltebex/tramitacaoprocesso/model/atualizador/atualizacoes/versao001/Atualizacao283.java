package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao283 extends AtualizacaoDeBancoBase {

	public Atualizacao283(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE DOCUMENTOASSINATURA ( ");
		sql.append("	IDDOCUMENTOASSINATURA " + ddlUtil.getUUID() + "NOT NULL, ");
		// IDDOCUMENTO and IDPESSOA carry no foreign key in this statement.
		sql.append("	IDDOCUMENTO " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDPESSOA " + ddlUtil.getUUID() + "NOT NULL, ");
		// The columns from ASSINANTE through ASSINATURA accept NULL, so a row can be inserted
		// holding only the ids and the audit columns.
		sql.append("	ASSINANTE VARCHAR(250) NULL, ");
		sql.append("	EMISSOR VARCHAR(250) NULL, ");
		sql.append("	INICIOVALIDADE TIMESTAMP NULL, ");
		sql.append("	FIMVALIDADE TIMESTAMP NULL, ");
		sql.append("	HASHANEXOASSINADO VARCHAR(250) NULL, ");
		sql.append("	ASSINATURA " + ddlUtil.getBlob() + " NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	CONSTRAINT PK_DOCUMENTOASSINATURA PRIMARY KEY (IDDOCUMENTOASSINATURA), ");
		sql.append("	CONSTRAINT AK_DOCUMENTOASSINATURA_01 UNIQUE (IDDOCUMENTOASSINATURA) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}
}
