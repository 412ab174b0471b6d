package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao289 extends AtualizacaoDeBancoBase {

	public Atualizacao289(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		// Relaxes NOT NULL on MESAVIRTUALGAVETA.IDLOCALTRAMITACAO. Existing values stay as they
		// are.
		ddlUtil.setarCampoComoPermiteNulo("MESAVIRTUALGAVETA", "IDLOCALTRAMITACAO");
	}
}
