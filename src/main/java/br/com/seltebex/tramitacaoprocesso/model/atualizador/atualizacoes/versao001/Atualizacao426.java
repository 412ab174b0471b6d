/*
 * Adds one nullable VARCHAR(100) column to LOGPROCESSO. IF NOT EXISTS makes reruns harmless.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em LOGPROCESSO a coluna NOMEUSUARIO.
 */
public class Atualizacao426 extends AtualizacaoDeBancoBase {

	public Atualizacao426(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		sql.append(" ALTER TABLE LOGPROCESSO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS NOMEUSUARIO VARCHAR(100); ");

		executor.executar(sql);
	}
}
