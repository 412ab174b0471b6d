/*
 * Copies every ETAPAPROCESSO.FASE value into the FASEBKP column added by Atualizacao183. It must
 * run before Atualizacao185 drops FASE, or those values are lost.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao184 extends AtualizacaoDeBancoBase {

    public Atualizacao184(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE ETAPAPROCESSO SET FASEBKP = FASE ");

        executor.executar(sql);
    }

}
