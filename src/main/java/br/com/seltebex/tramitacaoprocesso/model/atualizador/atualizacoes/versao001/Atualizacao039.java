/*
 * Passes table ETAPAPROCESSO and column ANEXARARQUIVO to ddlUtil.setarCampoComoNaoNulo, after
 * Atualizacao038 has given every existing row a value.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao039 extends AtualizacaoDeBancoBase {

	public Atualizacao039(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		ddlUtil.setarCampoComoNaoNulo("ETAPAPROCESSO", "ANEXARARQUIVO");
	}

}
