/*
 * Adds IDTIPOPROCESSOEXTERNO to PROCESSO with the UUID column type from ddlUtil, which produces
 * and runs the ALTER statement itself. No foreign key is added here.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao172 extends AtualizacaoDeBancoBase {

	public Atualizacao172(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		ddlUtil.addColumn("PROCESSO", "IDTIPOPROCESSOEXTERNO", ddlUtil.getUUID());
	}

}
