/*
 * Adds a nullable integer column IDFORMATOARQUIVO to TIPOARQUIVO. The fragment from
 * ddlUtil.getAddColumn() is placed between ADD and the column name, and existing rows get null.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao164 extends AtualizacaoDeBancoBase {

	public Atualizacao164(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE TIPOARQUIVO ADD " + ddlUtil.getAddColumn() + " IDFORMATOARQUIVO INTEGER ");
		executor.executar(sql);
	}

}
