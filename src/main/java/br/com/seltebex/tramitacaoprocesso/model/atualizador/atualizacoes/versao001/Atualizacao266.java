/*
 * Creates the DOCUMENTACAO table by building one CREATE TABLE statement and handing it to the
 * shared executor. The table has a UUID-typed id as primary key, a required title of at most 50
 * characters and a required TEXT body. Atualizacao268 and Atualizacao271 later write into this
 * table.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao266 extends AtualizacaoDeBancoBase {

    public Atualizacao266(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE DOCUMENTACAO( ");
        sql.append("\tIDDOCUMENTACAO" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tTITULO VARCHAR(50) NOT NULL, ");
        sql.append("\tCORPO TEXT NOT NULL, ");
        sql.append("\tCONSTRAINT PK_DOCUMENTACAO PRIMARY KEY (IDDOCUMENTACAO) ");
        sql.append(" ); ");

        executor.executar(sql);
    }
}
