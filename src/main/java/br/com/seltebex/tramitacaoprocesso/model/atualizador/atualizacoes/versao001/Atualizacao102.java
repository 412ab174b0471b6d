/*
 * Makes the triple IDCLIENTE, CODIGO and EXERCICIO unique in LOCAL under the name AK_LOCAL_02,
 * using a different statement depending on the database.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao102 extends AtualizacaoDeBancoBase {

    public Atualizacao102(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // Postgres gets a unique index and other databases a UNIQUE constraint. Since every
        // existing row has EXERCICIO 1900, two rows sharing both IDCLIENTE and CODIGO would make
        // this fail.
        if (ddlUtil.ehBancoPostgres()) {

            sql.append(" CREATE UNIQUE INDEX AK_LOCAL_02 ON LOCAL (IDCLIENTE, CODIGO, EXERCICIO); ");

        } else {

            sql.append(" ALTER TABLE LOCAL ADD CONSTRAINT AK_LOCAL_02 UNIQUE (IDCLIENTE, CODIGO, EXERCICIO) ");
        }

        executor.executar(sql);
    }

}
