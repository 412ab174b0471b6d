/*
 * Marks PROCESSO.EXERCICIO as NOT NULL through ddlUtil. Any row left null by the year extraction
 * makes this fail.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao105 extends AtualizacaoDeBancoBase {

    public Atualizacao105(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        ddlUtil.setarCampoComoNaoNulo("PROCESSO", "EXERCICIO");
    }

}
