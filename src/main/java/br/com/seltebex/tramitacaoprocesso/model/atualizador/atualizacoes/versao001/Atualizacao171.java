/*
 * Makes TIPOPROCESSOEXTERNO.ATIVO NOT NULL through ddlUtil, which builds and runs the statement
 * itself. This depends on the previous step having filled every row.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao171 extends AtualizacaoDeBancoBase {

	public Atualizacao171(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		ddlUtil.setarCampoComoNaoNulo("TIPOPROCESSOEXTERNO", "ATIVO");
	}

}
