/*
 * One of six consecutive updates, Atualizacao189 to Atualizacao194, each passing table PROCESSO
 * and one column to ddlUtil.setarCampoComoPermiteNulo. Here the column is ENDERECOPROCESSO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao190 extends AtualizacaoDeBancoBase {

    public Atualizacao190(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoPermiteNulo("PROCESSO", "ENDERECOPROCESSO");
    }

}
