/*
 * Adds a required one-character SIGILOSO column to TIPOFLUXOPROCESSO when processar runs, sending
 * the statement through the inherited executor.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao317 extends AtualizacaoDeBancoBase {

    public Atualizacao317(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ");
        // DEFAULT 'N' fills every existing row, which lets NOT NULL hold on a table that already
        // has data.
        sql.append("   ADD COLUMN SIGILOSO VARCHAR(1) NOT NULL DEFAULT 'N' ");

        executor.executar(sql);
    }

}
