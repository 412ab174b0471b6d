/*
 * Replaces the IMPRIMIRFICHAAGRUPARPOROCORRENCIA column of parametro with a NOT NULL integer that
 * defaults to 0. It does this in one ALTER TABLE holding a DROP clause and an ADD clause.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao386 extends AtualizacaoDeBancoBase {

	public Atualizacao386(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE parametro ");
		// Dropping first discards any values already stored, so after the ADD every existing row
		// holds 0.
		sql.append(" 	DROP " + ddlUtil.getAddColumn() + " IF EXISTS IMPRIMIRFICHAAGRUPARPOROCORRENCIA, ");
		sql.append("    ADD " + ddlUtil.getAddColumn() + " IMPRIMIRFICHAAGRUPARPOROCORRENCIA INTEGER NOT NULL DEFAULT 0;");
		executor.executar(sql);
	}

}
