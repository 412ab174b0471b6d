/*
 * Makes PROCESSOANEXOASSINATURA.ANEXOASSINADO accept NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao228 extends AtualizacaoDeBancoBase {

	public Atualizacao228(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		// ddlUtil handles the change itself, and this method sends nothing through executor.
		ddlUtil.setarCampoComoPermiteNulo("PROCESSOANEXOASSINATURA", "ANEXOASSINADO");
	}}
