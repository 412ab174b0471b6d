/*
 * Marks LOCALREFSCP.IDLOCALEXERCICIO as NOT NULL through ddlUtil. This works only while no row
 * holds a null there, which an empty table satisfies.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao124 extends AtualizacaoDeBancoBase {

    public Atualizacao124(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        this.ddlUtil.setarCampoComoNaoNulo("LOCALREFSCP", "IDLOCALEXERCICIO");
    }

}
