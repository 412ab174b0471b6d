/*
 * Makes each combination of IDCLIENTE, CODIGO and EXERCICIO unique in PROCESSO, choosing the SQL
 * form for the database in use when the update runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao107 extends AtualizacaoDeBancoBase {

    public Atualizacao107(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // PostgreSQL gets a unique index, and other databases get a named unique constraint.
        // Either statement fails if duplicate triples already exist in PROCESSO.
        if (ddlUtil.ehBancoPostgres()) {
            sql.append(" CREATE UNIQUE INDEX AK_PROCESSO_01 ON PROCESSO (IDCLIENTE, CODIGO, EXERCICIO); ");
        } else {
            sql.append(" ALTER TABLE PROCESSO ADD CONSTRAINT AK_PROCESSO_01 UNIQUE (IDCLIENTE, CODIGO, EXERCICIO) ");
        }

        executor.executar(sql);
    }
}
