/*
 * Adds a nullable NOMEARQLOCAL VARCHAR(100) column to PROCESSOANEXOASSINATURA, matching the column
 * Atualizacao224 added to PROCESSOANEXO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao227 extends AtualizacaoDeBancoBase {

	public Atualizacao227(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		// No default is set, so existing signature rows get NULL.
		sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA ADD " + ddlUtil.getAddColumn() + " NOMEARQLOCAL VARCHAR(100) ");

		executor.executar(sql);
	}}
