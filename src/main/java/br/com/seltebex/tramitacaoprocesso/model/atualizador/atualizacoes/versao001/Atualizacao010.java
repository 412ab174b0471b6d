/*
 * Adds the one-character FISCAL column to PESSOA through ddlUtil. Atualizacao013 then fills it
 * with 'N', and Atualizacao016 makes it non-null.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao010 extends AtualizacaoDeBancoBase {

    public Atualizacao010(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.addColumn("PESSOA", "FISCAL", "VARCHAR(1)");
    }

}
