/*
 * Marks LOCAL.CODIGOORGAO as NOT NULL through ddlUtil. Any row left null, for example one whose
 * CODIGO was null when the copy ran, makes this fail.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao093 extends AtualizacaoDeBancoBase {

    public Atualizacao093(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        ddlUtil.setarCampoComoNaoNulo("LOCAL", "CODIGOORGAO");
    }

}
