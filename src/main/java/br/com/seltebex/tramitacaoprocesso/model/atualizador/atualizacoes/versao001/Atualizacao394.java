/*
 * Adds the nullable TIPODOCUMENTODESPESA VARCHAR(50) column to DOCUMENTO. Without IF NOT EXISTS,
 * the ALTER fails if the column is already there.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao394 extends AtualizacaoDeBancoBase {

	public Atualizacao394(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " TIPODOCUMENTODESPESA VARCHAR(50) ");
		executor.executar(sql);
	}

}
