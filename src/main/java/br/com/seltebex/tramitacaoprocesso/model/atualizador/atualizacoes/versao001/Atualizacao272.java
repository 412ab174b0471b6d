/*
 * Creates the AVISO table for notices owned by a client. Each notice has a numeric code, an
 * optional title of up to 150 characters, required text content, a one-character active flag, and
 * creator and updater user ids with timestamps.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao272 extends AtualizacaoDeBancoBase {

    public Atualizacao272(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE AVISO ( ");
        sql.append("\tIDAVISO " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tIDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tCODIGO INTEGER NOT NULL, ");
        sql.append("\tTITULO VARCHAR(150), ");
        sql.append("\tCONTEUDO TEXT NOT NULL, ");
        sql.append("\tATIVO VARCHAR(1) NOT NULL, ");
        sql.append("\tIDUSUARIOCRIADOR " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tDATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("\tIDUSUARIOATUALIZADOR " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tDATAATUALIZACAO TIMESTAMP NOT NULL, ");
        // IDAVISO is the primary key and also the column that AVISOUSUARIO's foreign key refers
        // to, so this table must exist before Atualizacao273 runs.
        sql.append("\tCONSTRAINT PK_AVISO PRIMARY KEY (IDAVISO), ");
        sql.append("\tCONSTRAINT AK_AVISO_01 UNIQUE (IDAVISO, CODIGO) ");
        sql.append(" ); ");

        executor.executar(sql);
    }
}
