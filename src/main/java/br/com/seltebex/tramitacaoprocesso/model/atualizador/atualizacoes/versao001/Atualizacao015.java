/*
 * Marks PESSOA.SUPERVISOR as non-null through ddlUtil. It depends on Atualizacao012 having already
 * filled the column on every existing row.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao015 extends AtualizacaoDeBancoBase {

    public Atualizacao015(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoNaoNulo("PESSOA", "SUPERVISOR");
    }

}
