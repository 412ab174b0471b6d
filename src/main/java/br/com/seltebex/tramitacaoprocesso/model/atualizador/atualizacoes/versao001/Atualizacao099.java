/*
 * Makes CHAVEDEACESSO unique across all of PARAMETRO under the name AK_PARAMETRO_01, using a
 * different statement depending on the database.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao099 extends AtualizacaoDeBancoBase {

    public Atualizacao099(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // Postgres gets a unique index; other databases get a named UNIQUE constraint. Either one
        // fails if two existing rows share a key.
        if (ddlUtil.ehBancoPostgres()) {

            sql.append(" CREATE UNIQUE INDEX AK_PARAMETRO_01 ON PARAMETRO (CHAVEDEACESSO); ");

        } else {

            sql.append(" ALTER TABLE PARAMETRO ADD CONSTRAINT AK_PARAMETRO_01 UNIQUE (CHAVEDEACESSO) ");
        }

        executor.executar(sql);
    }

}
