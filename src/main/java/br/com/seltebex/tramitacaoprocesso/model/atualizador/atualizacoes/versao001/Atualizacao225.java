/*
 * Adds a nullable DIRETORIOARQUIVO VARCHAR(100) column to PARAMETRO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao225 extends AtualizacaoDeBancoBase {

	public Atualizacao225(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		// Existing PARAMETRO rows get NULL, and the value holds at most 100 characters.
		sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " DIRETORIOARQUIVO VARCHAR(100) ");

		executor.executar(sql);
	}}
