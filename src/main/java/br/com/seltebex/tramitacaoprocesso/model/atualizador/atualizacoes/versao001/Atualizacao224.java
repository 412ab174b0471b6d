/*
 * Adds NOMEARQLOCAL VARCHAR(100) to PROCESSOANEXO as a nullable column without a default.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao224 extends AtualizacaoDeBancoBase {

	public Atualizacao224(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		// Atualizacao226 afterwards sets ANEXO in this same table to accept NULL.
		sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " NOMEARQLOCAL VARCHAR(100) ");

		executor.executar(sql);
	}}
