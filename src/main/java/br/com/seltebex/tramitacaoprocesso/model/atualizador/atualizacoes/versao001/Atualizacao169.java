/*
 * Adds a one-character ATIVO column to TIPOPROCESSOEXTERNO. It is created nullable, so existing
 * rows need no value; the next two steps fill it and then forbid nulls.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao169 extends AtualizacaoDeBancoBase {

	public Atualizacao169(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE TIPOPROCESSOEXTERNO ADD " + ddlUtil.getAddColumn() + " ATIVO VARCHAR(1) ");
		executor.executar(sql);
	}

}
