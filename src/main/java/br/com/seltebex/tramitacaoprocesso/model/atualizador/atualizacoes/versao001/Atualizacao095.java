/*
 * Marks LOCAL.CODIGOUNIDADE as NOT NULL through ddlUtil. Any row still holding null makes this
 * fail, so the column has to be filled beforehand.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao095 extends AtualizacaoDeBancoBase {

    public Atualizacao095(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        ddlUtil.setarCampoComoNaoNulo("LOCAL", "CODIGOUNIDADE");

    }

}
