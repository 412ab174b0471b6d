/*
 * Adds two nullable columns to DOCUMENTO: CPFOPERADOR as VARCHAR(20), and IDPROCESSOINTEGRACAO
 * with the identifier type from ddlUtil.getUUID(). Each statement uses IF NOT EXISTS, so a column
 * that is already present is skipped rather than raising an error.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao388 extends AtualizacaoDeBancoBase {

	public Atualizacao388(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE DOCUMENTO ADD " +ddlUtil.getAddColumn()+ " IF NOT EXISTS CPFOPERADOR VARCHAR(20); ");
		sql.append(" ALTER TABLE DOCUMENTO ADD " +ddlUtil.getAddColumn()+ " IF NOT EXISTS IDPROCESSOINTEGRACAO " + ddlUtil.getUUID());
		executor.executar(sql);
	}

}
