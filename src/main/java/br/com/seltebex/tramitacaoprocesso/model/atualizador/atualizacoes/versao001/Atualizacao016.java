/*
 * Marks PESSOA.FISCAL as non-null through ddlUtil. It depends on Atualizacao013 having already
 * filled the column on every existing row.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao016 extends AtualizacaoDeBancoBase {

    public Atualizacao016(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoNaoNulo("PESSOA", "FISCAL");
    }

}
