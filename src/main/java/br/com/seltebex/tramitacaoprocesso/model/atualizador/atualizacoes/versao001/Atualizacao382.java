/*
 * Creates the PROCESSOENTIDADE table if it does not already exist, linking a client id to a
 * process id, with the id column type taken from ddlUtil.getUUID() for the current database. The
 * foreign key requires each IDPROCESSO to match an existing PROCESSO row. The unique key allows
 * only one row per client and process pair.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao382 extends AtualizacaoDeBancoBase {

	public Atualizacao382(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE IF NOT EXISTS PROCESSOENTIDADE ( ");
		sql.append(" 	IDPROCESSOENTIDADE " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append(" 	IDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append(" 	IDPROCESSO " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append(" 	CONSTRAINT PK_IDPROCESSOENTIDADE PRIMARY KEY (IDPROCESSOENTIDADE), ");
		sql.append(" 	CONSTRAINT FK_PROCESSOENTIDADE_PROCESSO FOREIGN KEY (IDPROCESSO) REFERENCES PROCESSO(IDPROCESSO), ");
		sql.append(" 	CONSTRAINT AK_PROCESSOENTIDADE_01 UNIQUE (IDCLIENTE, IDPROCESSO) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}

}
