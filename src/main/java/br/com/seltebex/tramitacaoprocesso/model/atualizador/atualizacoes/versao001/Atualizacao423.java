/*
 * Adds five columns to DOCUMENTO in one executor call. IF NOT EXISTS keeps repeated runs from
 * failing on columns already added.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em DOCUMENTO as colunas INTEGRADO, OPERADOR, ORIGEM, INACESSIVEL e NOMEARQUIVOHISTORICO.
 */
public class Atualizacao423 extends AtualizacaoDeBancoBase {

	public Atualizacao423(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		// The two flags, INTEGRADO and INACESSIVEL, default to 0 for existing rows.
		sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS INTEGRADO INTEGER DEFAULT 0; ");
		// OPERADOR has no default, so existing rows get null.
		sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS OPERADOR INTEGER; ");
		sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS ORIGEM VARCHAR(100); ");
		sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS INACESSIVEL INTEGER DEFAULT 0; ");
		sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS NOMEARQUIVOHISTORICO VARCHAR(100); ");

		executor.executar(sql);
	}
}
