/*
 * Creates CONFIGETIQUETA with one row per client, keyed by IDCLIENTE, holding a label model, an
 * optional DPI and creator, updater and deleter audit columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Criar tabela de configuração da etiqueta
 */
public class Atualizacao418 extends AtualizacaoDeBancoBase {

	public Atualizacao418(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {

		final var sql = new StringBuilder();

		sql.append(" CREATE TABLE CONFIGETIQUETA ( ");
		// The leading space in getUUID's " VARCHAR(36) " is what separates the column name from
		// its type. On a database other than Postgres or Oracle, getUUID throws before any SQL
		// runs.
		sql.append("\tIDCLIENTE" + ddlUtil.getUUID()  + " NOT NULL, ");
		sql.append("\tMODELO VARCHAR(100) NOT NULL, ");
		sql.append("\tDPI INTEGER, "        );
		sql.append("\tIDUSUARIOCRIADOR" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("\tDATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("\tIDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + " NULL, ");
		sql.append("\tDATAATUALIZACAO TIMESTAMP NULL, ");
		sql.append("\tIDUSUARIOEXCLUIDOR" + ddlUtil.getUUID() + " NULL, ");
		sql.append("\tDATAEXCLUSAO TIMESTAMP NULL, ");
		sql.append("\tCONSTRAINT PK_CONFIGETIQUETA PRIMARY KEY (IDCLIENTE) ");
		sql.append(" ); ");

		executor.executar(sql);
	}
}
