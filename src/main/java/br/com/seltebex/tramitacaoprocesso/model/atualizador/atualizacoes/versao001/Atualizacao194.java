/*
 * Last of the six ddlUtil.setarCampoComoPermiteNulo steps on PROCESSO, this one for
 * CIDADEPROCESSO. Atualizacao195 then moves on to adding SITUACAO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao194 extends AtualizacaoDeBancoBase {

	public Atualizacao194(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		ddlUtil.setarCampoComoPermiteNulo("PROCESSO", "CIDADEPROCESSO");
	}

}
