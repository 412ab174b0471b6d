/*
 * Marks LOCAL.CODIGOLOCALEXERCICIO as NOT NULL through ddlUtil. This fails if any row still holds
 * null, so the column must be filled first.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao090 extends AtualizacaoDeBancoBase {

    public Atualizacao090(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        ddlUtil.setarCampoComoNaoNulo("LOCAL", "CODIGOLOCALEXERCICIO");
    }

}
