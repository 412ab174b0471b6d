/*
 * Enables the UNACCENT extension only when ddlUtil reports a Postgres database. On any other
 * database the text built in the else branch is never passed to the executor, so the update
 * changes nothing.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao267 extends AtualizacaoDeBancoBase {

    public Atualizacao267(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        if (ddlUtil.ehBancoPostgres()) {
            sql.append(" CREATE EXTENSION UNACCENT; ");
        } else {
            sql.append(" ALTER TABLE  ");
        }

        if (ddlUtil.ehBancoPostgres()) {
            executor.executar(sql);
        }
    }
}
