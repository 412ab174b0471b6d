/*
 * Same pattern as Atualizacao189, for column NUMEROPROCESSO of PROCESSO. The whole change is the
 * single ddlUtil.setarCampoComoPermiteNulo call, with no SQL built here.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao191 extends AtualizacaoDeBancoBase {

    public Atualizacao191(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoPermiteNulo("PROCESSO", "NUMEROPROCESSO");
    }

}
