/*
 * Calls the inherited ddlUtil helper's setarCampoComoPermiteNulo for column IDLOCALTRAMITACAO of
 * PROCESSOOCORRENCIA; the SQL itself comes from that helper, not from this class.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao147 extends AtualizacaoDeBancoBase {
	
	public Atualizacao147(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		ddlUtil.setarCampoComoPermiteNulo("PROCESSOOCORRENCIA", "IDLOCALTRAMITACAO");
	}
}
