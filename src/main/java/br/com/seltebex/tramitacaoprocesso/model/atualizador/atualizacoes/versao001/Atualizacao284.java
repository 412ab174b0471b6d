package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao284 extends AtualizacaoDeBancoBase {

	public Atualizacao284(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE MESAVIRTUALPASTADOCUMENTO ( ");
		sql.append("	IDMESAVIRTUALPASTADOCUMENTO " + ddlUtil.getUUID() + "NOT NULL, ");
		// Atualizacao287 drops NOME again, and Atualizacao293 drops the whole table.
		sql.append("	NOME VARCHAR(250) NOT NULL, ");
		sql.append("	IDMESAVIRTUALPASTA " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDDOCUMENTO " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	CONSTRAINT PK_MESAVIRTUALPASTADOCUMENTO PRIMARY KEY (IDMESAVIRTUALPASTADOCUMENTO), ");
		sql.append("	CONSTRAINT AK_MESAVIRTUALPASTADOCUMENTO_01 UNIQUE (IDMESAVIRTUALPASTADOCUMENTO, IDMESAVIRTUALPASTA), ");
		sql.append("    CONSTRAINT FK_MESAVIRTUALPASTADOCUMENTO_MESAVIRTUALPASTA FOREIGN KEY (IDMESAVIRTUALPASTA) REFERENCES MESAVIRTUALPASTA(IDMESAVIRTUALPASTA), ");
		// This foreign key needs DOCUMENTO, created by Atualizacao282, to exist first, so this
		// update has to run after that one.
		sql.append("    CONSTRAINT FK_MESAVIRTUALPASTADOCUMENTO_DOCUMENTO FOREIGN KEY (IDDOCUMENTO) REFERENCES DOCUMENTO(IDDOCUMENTO) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}
}
