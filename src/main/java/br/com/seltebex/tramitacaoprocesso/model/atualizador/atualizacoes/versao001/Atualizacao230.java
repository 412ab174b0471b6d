/*
 * Adds a nullable MIME VARCHAR(100) column to PROCESSOANEXOASSINATURA, mirroring what
 * Atualizacao229 does on PROCESSOANEXO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao230 extends AtualizacaoDeBancoBase {

	public Atualizacao230(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		// ADD is followed by the ddlUtil.getAddColumn() fragment, as in the other column
		// additions.
		sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA ADD " + ddlUtil.getAddColumn() + " MIME VARCHAR(100) ");
		
		executor.executar(sql);
	}
}
