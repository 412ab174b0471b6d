/*
 * Delegates entirely to ddlUtil.setarCampoComoPermiteNulo with table PROCESSO and column
 * CEPPROCESSO. Unlike the neighbouring updates, it neither builds SQL nor calls the executor
 * itself.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao189 extends AtualizacaoDeBancoBase {

    public Atualizacao189(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoPermiteNulo("PROCESSO", "CEPPROCESSO");
    }

}
