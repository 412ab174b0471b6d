/*
 * Marks PESSOA.TRAMITAR as non-null through ddlUtil. It depends on Atualizacao011 having already
 * filled the column on every existing row.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao014 extends AtualizacaoDeBancoBase {

    public Atualizacao014(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoNaoNulo("PESSOA", "TRAMITAR");
    }

}
