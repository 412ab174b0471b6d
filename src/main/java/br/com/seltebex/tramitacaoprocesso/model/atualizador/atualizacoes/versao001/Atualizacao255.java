/*
 * Creates TIPOFLUXOGRUPO, linking a group in GRUPOTIPOFLUXOPROCESSO to a TIPOFLUXOPROCESSO row;
 * Atualizacao254 must have run first, since a foreign key refers to the table created there.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao255 extends AtualizacaoDeBancoBase {

	public Atualizacao255(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" CREATE TABLE TIPOFLUXOGRUPO( ");
		// Each row has its own IDTIPOFLUXOGRUPO primary key, so nothing here makes the group and
		// flow type pair unique.
		sql.append("	IDTIPOFLUXOGRUPO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDGRUPOTIPOFLUXOPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDTIPOFLUXOPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	CONSTRAINT PK_TIPOFLUXOGRUPO PRIMARY KEY (IDTIPOFLUXOGRUPO), ");
		sql.append("	CONSTRAINT FK_GRUPOTIPOFLUXOPROCESSO FOREIGN KEY (IDGRUPOTIPOFLUXOPROCESSO) REFERENCES GRUPOTIPOFLUXOPROCESSO(IDGRUPOTIPOFLUXOPROCESSO), ");
		sql.append("	CONSTRAINT FK_TIPOFLUXOPROCESSO FOREIGN KEY (IDTIPOFLUXOPROCESSO) REFERENCES TIPOFLUXOPROCESSO(IDTIPOFLUXOPROCESSO) ");
		sql.append(" ); ");

		executor.executar(sql);
	}

}
