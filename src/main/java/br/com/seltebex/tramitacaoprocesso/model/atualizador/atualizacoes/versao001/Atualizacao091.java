/*
 * Makes the pair IDCLIENTE and CODIGOLOCALEXERCICIO unique in LOCAL under the name AK_LOCAL_01,
 * using a different statement depending on the database.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao091 extends AtualizacaoDeBancoBase {

    public Atualizacao091(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // On Postgres a unique index is created; any other database gets a named UNIQUE table
        // constraint. In both cases, existing duplicate pairs make the statement fail.
        if (ddlUtil.ehBancoPostgres()) {

            sql.append(" CREATE UNIQUE INDEX AK_LOCAL_01 ON LOCAL (IDCLIENTE, CODIGOLOCALEXERCICIO); ");

        } else {

            sql.append(" ALTER TABLE LOCAL ADD CONSTRAINT AK_LOCAL_01 UNIQUE (IDCLIENTE, CODIGOLOCALEXERCICIO) ");
        }

        executor.executar(sql);
    }

}
