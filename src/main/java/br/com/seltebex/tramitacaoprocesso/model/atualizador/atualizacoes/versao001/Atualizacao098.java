/*
 * Marks PARAMETRO.CHAVEDEACESSO as NOT NULL through ddlUtil. Any row whose IDCLIENTE copy left the
 * column null makes this fail.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao098 extends AtualizacaoDeBancoBase {

    public Atualizacao098(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        ddlUtil.setarCampoComoNaoNulo("PARAMETRO", "CHAVEDEACESSO");
    }

}
