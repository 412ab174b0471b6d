package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao290 extends AtualizacaoDeBancoBase {

	public Atualizacao290(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE MOTIVOAPENSAMENTO ( ");
		sql.append("	IDMOTIVOAPENSAMENTO " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDPROCESSO " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDPROCESSOPRINCIPAL " + ddlUtil.getUUID() + " NOT NULL, ");
		// MOTIVO is typed TEXT directly rather than through ddlUtil.
		sql.append("	MOTIVO TEXT NOT NULL, ");
		sql.append("	VINCULO VARCHAR(1) NOT NULL, ");		
		sql.append("	IDUSUARIOCRIADOR " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	DATAAPENSAMENTO TIMESTAMP NOT NULL, ");
		// DATADESAPENSAMENTO is the only column without NOT NULL, so it can stay empty while every
		// other column is required.
		sql.append("	DATADESAPENSAMENTO TIMESTAMP, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		// Only IDPROCESSO is tied to PROCESSO by a foreign key, so PROCESSO must exist first.
		// IDPROCESSOPRINCIPAL has no such constraint.
		sql.append("	CONSTRAINT FK_MOTIVOAPENSAMENTO_PROCESSO FOREIGN KEY (IDPROCESSO) REFERENCES PROCESSO (IDPROCESSO), ");
		sql.append("	CONSTRAINT PK_MOTIVOAPENSAMENTO PRIMARY KEY (IDMOTIVOAPENSAMENTO), ");
		sql.append("	CONSTRAINT AK_MOTIVOAPENSAMENTO_01 UNIQUE (IDMOTIVOAPENSAMENTO, IDPROCESSO) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}
}
