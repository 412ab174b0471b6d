/*
 * Makes PROCESSOANEXO.ANEXO accept NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao226 extends AtualizacaoDeBancoBase {

	public Atualizacao226(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		// Hands the whole change to ddlUtil, so no SQL is built here and executor is not called
		// directly.
		ddlUtil.setarCampoComoPermiteNulo("PROCESSOANEXO", "ANEXO");
	}}
