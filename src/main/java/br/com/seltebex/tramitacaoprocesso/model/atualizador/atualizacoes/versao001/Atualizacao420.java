/*
 * Adds a UUID reference column and an integer flag to PROCESSO. IF NOT EXISTS makes repeat runs
 * leave existing columns alone.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em PROCESSO as colunas IDPROCESSOREFERENCIA e TRAMITAENTREENTIDADES (0/1).
 */
public class Atualizacao420 extends AtualizacaoDeBancoBase {

	public Atualizacao420(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		// The UUID column type comes from ddlUtil. The column has no default, so existing rows get
		// null.
		sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS IDPROCESSOREFERENCIA " + ddlUtil.getUUID() + "; ");
		sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS TRAMITAENTREENTIDADES INTEGER DEFAULT 0; ");

		executor.executar(sql);
	}
}
