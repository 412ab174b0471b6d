/*
 * Creates the BRASAO table, which stores per-client images. Each row has an entity name, a
 * required name, a MIME type, and two one-character flags for printing the image as a header and
 * as a watermark, plus audit columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao275 extends AtualizacaoDeBancoBase {

    public Atualizacao275(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE BRASAO ( ");
        sql.append("\tIDBRASAO " + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tIDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tNOMEENTIDADE VARCHAR(250), ");
        sql.append("\tNOME VARCHAR(250) NOT NULL, ");
        // The binary column type comes from ddlUtil.getBlob(), so the required image column
        // matches the database in use.
        sql.append("\tIMAGEM " + ddlUtil.getBlob() + " NOT NULL, ");
        sql.append("\tMIMEARQUIVO VARCHAR(150), ");
        sql.append("\tIMPRESSAOCABECALHO VARCHAR(1) NOT NULL, ");
        sql.append("\tIMPRESSAOMARCADAGUA VARCHAR(1) NOT NULL, ");
        sql.append("\tIDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tDATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("\tIDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tDATAATUALIZACAO TIMESTAMP NOT NULL, ");
        // These constraint names use IMAGEMIMPRESSAO rather than the table name, so any later DDL
        // that drops or alters them must use these exact names.
        sql.append("\tCONSTRAINT PK_IMAGEMIMPRESSAO PRIMARY KEY (IDBRASAO), ");
        sql.append("\tCONSTRAINT AK_IMAGEMIMPRESSAO_01 UNIQUE (IDBRASAO, IDCLIENTE) ");
        sql.append(" ); ");

        executor.executar(sql);
    }
}
