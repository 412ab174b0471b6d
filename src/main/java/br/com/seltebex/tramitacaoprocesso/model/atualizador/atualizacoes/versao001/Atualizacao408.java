/*
 * Adds possuiModulo156 to PARAMETRO as a non-null integer column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao408 extends AtualizacaoDeBancoBase {

    public Atualizacao408(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // NOT NULL can be added on a table that already has rows because DEFAULT 0 fills those
        // rows with 0.
        sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " possuiModulo156 INTEGER NOT NULL DEFAULT 0; ");

        executor.executar(sql);
    }
}
