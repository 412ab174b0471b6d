/*
 * Adds the one-character TRAMITAR column to PESSOA through ddlUtil. Atualizacao011 then fills it
 * with 'N', and Atualizacao014 makes it non-null.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao008 extends AtualizacaoDeBancoBase {

    public Atualizacao008(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.addColumn("PESSOA", "TRAMITAR", "VARCHAR(1)");
    }

}
