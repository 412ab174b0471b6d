/*
 * Adds a required integer EXCLUIDO column to PROCESSOANEXO; DEFAULT 0 fills existing attachments
 * so NOT NULL holds, and later inserts that omit it also get 0.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao265 extends AtualizacaoDeBancoBase {

	public Atualizacao265(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " EXCLUIDO INTEGER NOT NULL DEFAULT 0; ");

		executor.executar(sql);
	}

}
