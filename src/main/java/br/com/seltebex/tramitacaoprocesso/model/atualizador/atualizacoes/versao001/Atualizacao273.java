/*
 * Creates AVISOUSUARIO, which links a notice in AVISO to a user. Each row stores the user's name
 * and a one-character seen flag, plus client and audit columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao273 extends AtualizacaoDeBancoBase {

    public Atualizacao273(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE AVISOUSUARIO ( ");
        sql.append("\tIDAVISOUSUARIO " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tIDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tIDAVISO " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tIDUSUARIO " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tNOMEUSUARIO VARCHAR(255) NOT NULL, ");
        sql.append("\tVISTO VARCHAR(1) NOT NULL, ");
        sql.append("\tIDUSUARIOCRIADOR " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tDATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("\tIDUSUARIOATUALIZADOR " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tDATAATUALIZACAO TIMESTAMP NOT NULL, ");
        // This foreign key needs the AVISO table from Atualizacao272 to exist first. It rejects
        // any row whose IDAVISO matches no notice.
        sql.append("\tCONSTRAINT FK_AVISOUSUARIO_AVISO FOREIGN KEY (IDAVISO) REFERENCES AVISO(IDAVISO), ");
        sql.append("\tCONSTRAINT PK_AVISOUSUARIO PRIMARY KEY (IDAVISOUSUARIO), ");
        // This allows one row per notice and user. Inserting a second row with the same IDAVISO
        // and IDUSUARIO pair fails this unique constraint.
        sql.append("\tCONSTRAINT AK_AVISOUSUARIO_01 UNIQUE (IDAVISO, IDUSUARIO) ");
        sql.append(" ); ");

        executor.executar(sql);
    }
}
