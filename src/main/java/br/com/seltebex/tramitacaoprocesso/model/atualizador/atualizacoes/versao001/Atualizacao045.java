/*
 * Passes table ETAPAPROCESSO and column OBRIGAASSINATURA to ddlUtil.setarCampoComoNaoNulo, after
 * Atualizacao044 has given every existing row a value.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao045 extends AtualizacaoDeBancoBase {

	public Atualizacao045(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		ddlUtil.setarCampoComoNaoNulo("ETAPAPROCESSO", "OBRIGAASSINATURA");
	}

}
