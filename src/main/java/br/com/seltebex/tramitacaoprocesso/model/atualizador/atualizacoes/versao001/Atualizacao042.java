/*
 * Passes table ETAPAPROCESSO and column PERMITEASSINATURA to ddlUtil.setarCampoComoNaoNulo, after
 * Atualizacao041 has given every existing row a value.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao042 extends AtualizacaoDeBancoBase {

	public Atualizacao042(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		ddlUtil.setarCampoComoNaoNulo("ETAPAPROCESSO", "PERMITEASSINATURA");
	}

}
