package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao292 extends AtualizacaoDeBancoBase {

	public Atualizacao292(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE DOCUMENTOMENSAGEMASSINANTE ( ");
		sql.append("	IDDOCUMENTOMENSAGEMASSINANTE " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDDOCUMENTO " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDPESSOA " + ddlUtil.getUUID() + "NOT NULL, ");
		// MENSAGEM is required and typed TEXT directly.
		sql.append("	MENSAGEM TEXT NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	CONSTRAINT PK_DOCUMENTOMENSAGEMASSINANTE PRIMARY KEY (IDDOCUMENTOMENSAGEMASSINANTE), ");
		// No foreign keys are declared, so the database does not check IDDOCUMENTO or IDPESSOA
		// against DOCUMENTO or PESSOA.
		sql.append("	CONSTRAINT AK_DOCUMENTOMENSAGEMASSINANTE_01 UNIQUE (IDDOCUMENTOMENSAGEMASSINANTE, IDDOCUMENTO) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}
}
