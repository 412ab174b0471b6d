/*
 * Adds three columns to CONFIGEMAIL in a single ALTER TABLE whose ADD clauses are joined by
 * commas. They are a one-character column defaulting to 'N', a VARCHAR(250) column, and a column
 * whose type comes from ddlUtil.getText().
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao393 extends AtualizacaoDeBancoBase {

	public Atualizacao393(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder()
				.append(" ALTER TABLE CONFIGEMAIL ")								 .append(addColumn())
				.append(" ENVIAREMAILREQUERENTEPENDENCIARESPOSTA VARCHAR(1) DEFAULT 'N', ").append(addColumn())
				.append(" ASSUNTOEMAILREQUERENTEPENDENCIARESPOSTA VARCHAR(250), ").append(addColumn())
				.append(" CORPOEMAILREQUERENTEPENDENCIARESPOSTA ").append(ddlUtil.getText());
		executor.executar(sql);
	}
	
	/**
	 * Returns the ADD keyword followed by the database-specific text from ddlUtil.getAddColumn();
	 * the result goes before each column name.
	 */
	private String addColumn() {
		return  " ADD " + ddlUtil.getAddColumn();
	}

}
