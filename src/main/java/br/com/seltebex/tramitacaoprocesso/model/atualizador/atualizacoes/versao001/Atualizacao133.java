/*
 * Drops column CIDADE from PESSOA along with its stored values. Each address column is removed by
 * its own update rather than by one combined statement.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao133 extends AtualizacaoDeBancoBase {

    public Atualizacao133(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN CIDADE ");

        executor.executar(sql);
    }
}
