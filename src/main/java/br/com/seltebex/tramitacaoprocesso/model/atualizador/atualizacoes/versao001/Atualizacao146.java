/*
 * Calls the inherited ddlUtil helper's setarCampoComoPermiteNulo with table PROCESSOOCORRENCIA and
 * column IDPESSOA; no SQL is built here, so the statement text depends entirely on that helper.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao146 extends AtualizacaoDeBancoBase {
	
	public Atualizacao146(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		ddlUtil.setarCampoComoPermiteNulo("PROCESSOOCORRENCIA", "IDPESSOA");
	}
}
