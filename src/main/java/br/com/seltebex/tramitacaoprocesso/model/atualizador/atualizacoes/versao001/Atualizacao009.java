/*
 * Adds the one-character SUPERVISOR column to PESSOA through ddlUtil. Atualizacao012 then fills it
 * with 'N', and Atualizacao015 makes it non-null.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao009 extends AtualizacaoDeBancoBase {

    public Atualizacao009(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.addColumn("PESSOA", "SUPERVISOR", "VARCHAR(1)");
    }

}
