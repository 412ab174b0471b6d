/*
 * Adds a nullable ORIGEM VARCHAR(50) column to PROCESSO, using the ddlUtil.getAddColumn() fragment
 * after ADD.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao222 extends AtualizacaoDeBancoBase {

	public Atualizacao222(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		// Existing processes get NULL, because no default is set.
		sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " ORIGEM VARCHAR(50) ");

		executor.executar(sql);
	}}
