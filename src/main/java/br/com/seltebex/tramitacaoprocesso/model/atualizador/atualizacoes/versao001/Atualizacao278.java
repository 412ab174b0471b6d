/*
 * Adds the integer column PERMITEACESSOSUPLENTEMESAVIRTUAL to PARAMETRO. The DEFAULT 0 fills every
 * existing row, which is what lets the NOT NULL rule apply to a table that already holds data.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao278 extends AtualizacaoDeBancoBase {

    public Atualizacao278(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PARAMETRO ");
        sql.append("   ADD COLUMN PERMITEACESSOSUPLENTEMESAVIRTUAL INTEGER NOT NULL DEFAULT 0 ");

        executor.executar(sql);
    }
}
