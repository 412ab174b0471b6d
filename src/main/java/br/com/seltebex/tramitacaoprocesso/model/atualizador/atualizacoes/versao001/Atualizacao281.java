/*
 * Creates table MESAVIRTUALPASTAPROCESSO, which links a row of MESAVIRTUALPASTA to a row of
 * PROCESSO. It builds one CREATE TABLE statement in a StringBuilder and passes it to the inherited
 * executor. The identifier column types come from the inherited ddlUtil.getUUID(), so the concrete
 * type is decided there.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao281 extends AtualizacaoDeBancoBase {

	/**
	 * The version number is handed unchanged to the base class.
	 */
	public Atualizacao281(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE MESAVIRTUALPASTAPROCESSO ( ");
		sql.append("	IDMESAVIRTUALPASTAPROCESSO " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	NOME VARCHAR(250) NOT NULL, ");
		sql.append("	IDMESAVIRTUALPASTA " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDPROCESSO " + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	CONSTRAINT PK_MESAVIRTUALPASTAPROCESSO PRIMARY KEY (IDMESAVIRTUALPASTAPROCESSO), ");
		sql.append("	CONSTRAINT AK_MESAVIRTUALPASTAPROCESSO_01 UNIQUE (IDMESAVIRTUALPASTAPROCESSO, IDMESAVIRTUALPASTA), ");
		// Both foreign keys need MESAVIRTUALPASTA and PROCESSO to exist before this update runs,
		// or the statement fails.
		sql.append("    CONSTRAINT FK_MESAVIRTUALPASTAPROCESSO_MESAVIRTUALPASTA FOREIGN KEY (IDMESAVIRTUALPASTA) REFERENCES MESAVIRTUALPASTA(IDMESAVIRTUALPASTA), ");
		sql.append("    CONSTRAINT FK_MESAVIRTUALPASTAPROCESSO_PROCESSO FOREIGN KEY (IDPROCESSO) REFERENCES PROCESSO(IDPROCESSO) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}
}
