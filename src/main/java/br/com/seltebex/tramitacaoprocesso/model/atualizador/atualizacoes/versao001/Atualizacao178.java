/*
 * Creates PERGUNTAPESQUISA, which holds survey questions for each client. Each question has a UUID
 * key, a SEQUENCIA position, an ATIVO flag and an integer answer type that must exist in
 * TIPORESPOSTAPESQUISA. The question text uses the long-text type from ddlUtil.getText().
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao178 extends AtualizacaoDeBancoBase {

	public Atualizacao178(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE PERGUNTAPESQUISA ( ");
		sql.append( "\tIDPERGUNTAPESQUISA " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append( "\tIDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append( "\tSEQUENCIA INTEGER NOT NULL, ");
		sql.append( "\tATIVO VARCHAR(1) NOT NULL, ");
		sql.append( "\tIDTIPORESPOSTAPESQUISA INTEGER NOT NULL, ");
		sql.append( "\tPERGUNTA " + ddlUtil.getText() + " NOT NULL, ");
		sql.append( "\tCONSTRAINT PK_PERGUNTAPESQUISA PRIMARY KEY (IDPERGUNTAPESQUISA), ");
		// Two questions of the same client cannot share a SEQUENCIA, but other clients may reuse
		// it.
		sql.append( "\tCONSTRAINT AK_PERGUNTAPESQUISA_01 UNIQUE (SEQUENCIA, IDCLIENTE), ");
		sql.append( "\tCONSTRAINT FK_PERGUNTAPESQ_TPRESPPESQ FOREIGN KEY (IDTIPORESPOSTAPESQUISA) REFERENCES TIPORESPOSTAPESQUISA(IDTIPORESPOSTAPESQUISA) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}

}
