/*
 * Makes PROCESSO.EFETIVADO non-nullable through ddlUtil. It must run after Atualizacao074 has
 * given every existing row a value.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao075 extends AtualizacaoDeBancoBase {

    public Atualizacao075(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoNaoNulo("PROCESSO", "EFETIVADO");
    }

}
