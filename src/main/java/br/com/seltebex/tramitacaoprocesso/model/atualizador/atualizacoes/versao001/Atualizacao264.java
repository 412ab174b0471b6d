/*
 * Creates ADICIONALTELAWEB, holding for a client a free-text description, an address of up to 250
 * characters, a start and end time of day as TIME values, and creator and updater audit columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao264 extends AtualizacaoDeBancoBase {

	public Atualizacao264(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" CREATE TABLE ADICIONALTELAWEB( ");
		sql.append("	IDADICIONALTELAWEB" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append("	DESCRICAO TEXT NOT NULL, ");
		sql.append("	ENDERECO VARCHAR(250) NOT NULL, ");
		sql.append("	HORARIOINICIAL TIME NOT NULL, ");
		sql.append("	HORARIOFINAL TIME NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		// AK_ADICIONALTELAWEB_01 on IDCLIENTE alone allows at most one row per client, so a second
		// insert for the same client fails.
		sql.append("	CONSTRAINT PK_ADICIONALTELAWEB PRIMARY KEY (IDADICIONALTELAWEB), ");
		sql.append("	CONSTRAINT AK_ADICIONALTELAWEB_01 UNIQUE (IDCLIENTE) ");
		sql.append(" ); ");

		executor.executar(sql);
	}

}
