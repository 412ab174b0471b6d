/*
 * Adds a nullable SITE column of up to 250 characters to PESSOA with a single ALTER TABLE
 * statement, which the inherited executor runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao079 extends AtualizacaoDeBancoBase {

    public Atualizacao079(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA ");

        // The column name follows the database-specific fragment from ddlUtil.getAddColumn(), and
        // existing rows get no value.
        sql.append(" ADD " + ddlUtil.getAddColumn() + " SITE VARCHAR(250) ");

        executor.executar(sql);
    }

}
