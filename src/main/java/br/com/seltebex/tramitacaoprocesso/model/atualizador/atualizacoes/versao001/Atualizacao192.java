/*
 * Calls ddlUtil.setarCampoComoPermiteNulo for PROCESSO.BAIRROPROCESSO. The table and column names
 * are passed as plain strings, so a misspelt name is not caught at compile time.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao192 extends AtualizacaoDeBancoBase {

    public Atualizacao192(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoPermiteNulo("PROCESSO", "BAIRROPROCESSO");
    }

}
