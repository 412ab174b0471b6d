/*
 * Creates GRUPOTIPOFLUXOPROCESSO, a per-client table of groups with an integer code, a name and
 * required creator and updater audit columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao254 extends AtualizacaoDeBancoBase {

	public Atualizacao254(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" CREATE TABLE GRUPOTIPOFLUXOPROCESSO( ");
		// Id columns take their type from ddlUtil.getUUID(); IDGRUPOTIPOFLUXOPROCESSO is the
		// primary key, and AK_GRUPOTIPOFLUXOPROCESSO_01 lets each client use a given CODIGO only
		// once, while two clients may share a code.
		sql.append("	IDGRUPOTIPOFLUXOPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	CODIGO INTEGER NOT NULL, ");
		sql.append("	NOME VARCHAR(250) NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	CONSTRAINT PK_GRUPOTIPOFLUXOPROCESSO PRIMARY KEY (IDGRUPOTIPOFLUXOPROCESSO), ");
		sql.append("	CONSTRAINT AK_GRUPOTIPOFLUXOPROCESSO_01 UNIQUE (IDCLIENTE, CODIGO) ");
		sql.append(" ); ");

		executor.executar(sql);
	}

}
