/*
 * Builds one CREATE TABLE statement for TIPOARQUIVO in a StringBuilder and passes it to
 * executor.executar from processar. Every identifier column takes its type text from
 * ddlUtil.getUUID(), so those column types follow whatever that helper returns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao034 extends AtualizacaoDeBancoBase {

	public Atualizacao034(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE TIPOARQUIVO( ");
		sql.append("	IDTIPOARQUIVO"+ddlUtil.getUUID()+" NOT NULL, ");
		sql.append("	IDCLIENTE"+ddlUtil.getUUID()+" NOT NULL, ");
		sql.append("	CODIGO INTEGER NOT NULL, ");
		sql.append("	TIPOARQUIVO VARCHAR(255) NOT NULL, ");
		sql.append("	FORMATOACEITO VARCHAR(20) NOT NULL, ");		
		sql.append("	IDUSUARIOCRIADOR"+ddlUtil.getUUID()+"NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR"+ddlUtil.getUUID()+"NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDREGISTRORECEPCAO"+ddlUtil.getUUID()+", ");
		sql.append("	CONSTRAINT PK_TIPOARQUIVO PRIMARY KEY (IDTIPOARQUIVO), ");
		// A given CODIGO can appear only once per IDCLIENTE, so the database rejects a second row
		// with the same pair, while different clients may reuse a code.
		sql.append("	CONSTRAINT AK_TIPOARQUIVO_01 UNIQUE (IDCLIENTE, CODIGO) ");		
		sql.append(" ); ");
		
		executor.executar(sql);		
	}

}
