/*
 * Adds the one-character OBRIGAASSINATURA column to ETAPAPROCESSO without NOT NULL, so rows
 * already in the table stay valid until they are filled.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao043 extends AtualizacaoDeBancoBase {

	public Atualizacao043(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE ETAPAPROCESSO ADD "+ddlUtil.getAddColumn()+" OBRIGAASSINATURA VARCHAR(1) ");
		executor.executar(sql);

	}

}
