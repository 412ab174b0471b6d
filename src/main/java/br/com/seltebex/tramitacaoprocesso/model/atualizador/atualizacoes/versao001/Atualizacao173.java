/*
 * Creates TIPORESPOSTAPESQUISA, a lookup table keyed by a plain integer rather than a UUID. The
 * next four steps insert the fixed ids 1 to 4, and later tables reference them.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao173 extends AtualizacaoDeBancoBase {

	public Atualizacao173(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE TIPORESPOSTAPESQUISA ( ");
		sql.append( "\tIDTIPORESPOSTAPESQUISA INTEGER NOT NULL, ");
		sql.append( "\tNOME VARCHAR(250) NOT NULL, ");
		sql.append( "\tDESCRICAO VARCHAR(250) NOT NULL, ");
		// The key line has no trailing comma because it is the last item before the closing
		// parenthesis.
		sql.append( "\tCONSTRAINT PK_TIPORESPOSTAPESQUISA PRIMARY KEY (IDTIPORESPOSTAPESQUISA) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}

}
