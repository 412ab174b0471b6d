/*
 * Creates RESPOSTAPESQUISAPROCESSO, which stores the answers given for a process. The question
 * text is copied into each row instead of being linked to PERGUNTAPESQUISA, so later edits to a
 * question leave stored answers unchanged. Each row must reference an existing PROCESSO and answer
 * type.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao179 extends AtualizacaoDeBancoBase {

	public Atualizacao179(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE RESPOSTAPESQUISAPROCESSO ( ");
		sql.append( "\tIDRESPOSTAPESQUISAPROCESSO " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append( "\tIDPROCESSO " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append( "\tIDTIPORESPOSTAPESQUISA INTEGER NOT NULL, ");
		sql.append( "\tPERGUNTA " + ddlUtil.getText() + " NOT NULL, ");
		sql.append( "\tRESPOSTA " + ddlUtil.getText() + " NOT NULL, ");
		sql.append( "\tCONSTRAINT PK_RESPOSTAPESQUISAPROCESSO PRIMARY KEY (IDRESPOSTAPESQUISAPROCESSO), ");
		sql.append( "\tCONSTRAINT FK_RESPPERGPROC_TPRESPPESQ FOREIGN KEY (IDTIPORESPOSTAPESQUISA) REFERENCES TIPORESPOSTAPESQUISA(IDTIPORESPOSTAPESQUISA), ");
		// With this key in place, a PROCESSO row that has answers cannot be deleted until its
		// answers are removed.
		sql.append( "\tCONSTRAINT FK_RESPPERGPROC_PROCESSO FOREIGN KEY (IDPROCESSO) REFERENCES PROCESSO(IDPROCESSO) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}

}
