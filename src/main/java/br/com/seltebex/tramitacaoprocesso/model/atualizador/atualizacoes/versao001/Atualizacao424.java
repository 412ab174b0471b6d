/*
 * Adds four columns to DOCUMENTOASSINATURA in one executor call. IF NOT EXISTS skips columns that
 * already exist.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em DOCUMENTOASSINATURA as colunas MATRICULA, EMAIL, ASSUNTOEMAIL e CORPOEMAIL (e-mail que pede a assinatura).
 */
public class Atualizacao424 extends AtualizacaoDeBancoBase {

	public Atualizacao424(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		sql.append(" ALTER TABLE DOCUMENTOASSINATURA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS MATRICULA INTEGER; ");
		sql.append(" ALTER TABLE DOCUMENTOASSINATURA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS EMAIL VARCHAR(250); ");
		sql.append(" ALTER TABLE DOCUMENTOASSINATURA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS ASSUNTOEMAIL VARCHAR(250); ");
		// The body column's unbounded text type comes from ddlUtil, unlike the VARCHAR(250)
		// subject and address columns.
		sql.append(" ALTER TABLE DOCUMENTOASSINATURA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS CORPOEMAIL " + ddlUtil.getText() + "; ");

		executor.executar(sql);
	}
}
