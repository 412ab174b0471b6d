package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao286 extends AtualizacaoDeBancoBase {

	public Atualizacao286(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE GRUPOASSINANTEPESSOA ( ");
		// All three id columns and the audit columns are NOT NULL, so every row names both a group
		// and a person.
		sql.append("	IDGRUPOASSINANTEPESSOA " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDGRUPOASSINANTE" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDPESSOA" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	CONSTRAINT PK_GRUPOASSINANTEPESSOA PRIMARY KEY (IDGRUPOASSINANTEPESSOA), ");
		sql.append("	CONSTRAINT AK_GRUPOASSINANTEPESSOA_01 UNIQUE (IDGRUPOASSINANTEPESSOA, IDGRUPOASSINANTE, IDPESSOA), ");
		// These foreign keys need GRUPOASSINANTE, created by Atualizacao285, and PESSOA to exist,
		// so this update must run after Atualizacao285.
		sql.append("    CONSTRAINT FK_GRUPOASSINANTEPESSOA_GRUPOASSINANTE FOREIGN KEY (IDGRUPOASSINANTE) REFERENCES GRUPOASSINANTE(IDGRUPOASSINANTE), ");
		sql.append("    CONSTRAINT FK_GRUPOASSINANTEPESSOA_PESSOA FOREIGN KEY (IDPESSOA) REFERENCES PESSOA(IDPESSOA) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}
}
