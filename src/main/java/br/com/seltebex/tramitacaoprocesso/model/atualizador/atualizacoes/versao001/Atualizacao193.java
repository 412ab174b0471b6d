/*
 * Calls ddlUtil.setarCampoComoPermiteNulo for column UFPROCESSO of table PROCESSO. All of the DDL
 * for this step comes from that helper, none from this class.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao193 extends AtualizacaoDeBancoBase {

    public Atualizacao193(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoPermiteNulo("PROCESSO", "UFPROCESSO");
    }

}
