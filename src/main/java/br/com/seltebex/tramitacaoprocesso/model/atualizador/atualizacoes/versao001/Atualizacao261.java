/*
 * Replaces TIPOFLUXOGRUPO with a version that stores the flow type as an integer code and adds
 * IDCLIENTE, keeping the foreign key to GRUPOTIPOFLUXOPROCESSO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao261 extends AtualizacaoDeBancoBase {

	public Atualizacao261(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		//REMOVE A TABELA E A CRIA NOVAMENTE COM A NOVA ESTRUTURA
		sql.append(" DROP TABLE TIPOFLUXOGRUPO; ");
		// DROP must come before CREATE because both use the same table name; rows in the old table
		// are discarded, and CODIGOTIPOFLUXOPROCESSO has no foreign key, so it is not checked
		// against any table.
		sql.append(" CREATE TABLE TIPOFLUXOGRUPO( ");
		sql.append("	IDTIPOFLUXOGRUPO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDGRUPOTIPOFLUXOPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	CODIGOTIPOFLUXOPROCESSO INTEGER NOT NULL, ");
		sql.append("	CONSTRAINT PK_TIPOFLUXOGRUPO PRIMARY KEY (IDTIPOFLUXOGRUPO), ");
		sql.append("	CONSTRAINT FK_GRUPOTIPOFLUXOPROCESSO FOREIGN KEY (IDGRUPOTIPOFLUXOPROCESSO) REFERENCES GRUPOTIPOFLUXOPROCESSO(IDGRUPOTIPOFLUXOPROCESSO) ");
		sql.append(" ); ");

		executor.executar(sql);
	}

}
