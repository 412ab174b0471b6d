/*
 * Lets four columns of PROCESSOANEXOASSINATURA hold NULL: EMISSOR, INICIOVALIDADE, FIMVALIDADE and
 * ASSINATURA. No SQL is built here and the executor is not used; each column goes through its own
 * ddlUtil.setarCampoComoPermiteNulo call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao277 extends AtualizacaoDeBancoBase {

    public Atualizacao277(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoPermiteNulo("PROCESSOANEXOASSINATURA", "EMISSOR");
        ddlUtil.setarCampoComoPermiteNulo("PROCESSOANEXOASSINATURA", "INICIOVALIDADE");
        ddlUtil.setarCampoComoPermiteNulo("PROCESSOANEXOASSINATURA", "FIMVALIDADE");
        ddlUtil.setarCampoComoPermiteNulo("PROCESSOANEXOASSINATURA", "ASSINATURA");
    }
}
