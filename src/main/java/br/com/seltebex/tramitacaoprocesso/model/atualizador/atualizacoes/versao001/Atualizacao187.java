/*
 * Restores FASE from FASEBKP on every row of ETAPAPROCESSO. Both columns are VARCHAR(255), so no
 * value is truncated on the way back.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao187 extends AtualizacaoDeBancoBase {

    public Atualizacao187(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE ETAPAPROCESSO SET FASE = FASEBKP ");

        executor.executar(sql);
    }

}
