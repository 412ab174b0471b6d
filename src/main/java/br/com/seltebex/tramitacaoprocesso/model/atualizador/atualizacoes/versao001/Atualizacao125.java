/*
 * Drops column CEP from PESSOA along with its stored values. It is the first of ten PESSOA column
 * drops, with one statement per update.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao125 extends AtualizacaoDeBancoBase {

    public Atualizacao125(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN CEP ");

        executor.executar(sql);
    }
}
