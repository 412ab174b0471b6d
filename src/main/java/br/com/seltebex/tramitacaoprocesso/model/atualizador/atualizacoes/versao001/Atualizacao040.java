/*
 * Adds the one-character PERMITEASSINATURA column to ETAPAPROCESSO without NOT NULL, so rows
 * already in the table stay valid until they are filled.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao040 extends AtualizacaoDeBancoBase {

	public Atualizacao040(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE ETAPAPROCESSO ADD "+ddlUtil.getAddColumn()+" PERMITEASSINATURA VARCHAR(1) ");
		executor.executar(sql);

	}

}
