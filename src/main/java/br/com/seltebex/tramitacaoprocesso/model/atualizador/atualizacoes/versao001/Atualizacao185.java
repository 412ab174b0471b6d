/*
 * Drops FASE from ETAPAPROCESSO. Its values survive only in FASEBKP, filled by Atualizacao184,
 * until Atualizacao187 copies them back into the recreated column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao185 extends AtualizacaoDeBancoBase {

    public Atualizacao185(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE ETAPAPROCESSO DROP COLUMN FASE ");

        executor.executar(sql);
    }

}
