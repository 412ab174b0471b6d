/*
 * Makes PROCESSOANEXOASSINATURA.IDETAPAPROCESSO non-nullable through ddlUtil instead of the
 * executor. It relies on Atualizacao069 having filled every existing row first.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao070 extends AtualizacaoDeBancoBase {

    public Atualizacao070(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoNaoNulo("PROCESSOANEXOASSINATURA", "IDETAPAPROCESSO");
    }

}
