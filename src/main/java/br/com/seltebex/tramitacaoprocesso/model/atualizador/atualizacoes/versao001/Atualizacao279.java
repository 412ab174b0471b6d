/*
 * Creates MESAVIRTUALGAVETA, a named per-client record tied to one LOCALTRAMITACAO row. Each
 * record has an optional record-type text of up to 100 characters and the usual creator and
 * updater audit columns. This table must exist before Atualizacao280, whose MESAVIRTUALPASTA rows
 * point at it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao279 extends AtualizacaoDeBancoBase {

    public Atualizacao279(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE MESAVIRTUALGAVETA ( ");
        sql.append("\tIDMESAVIRTUALGAVETA " + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tIDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tNOME VARCHAR(250) NOT NULL, ");
        sql.append("\tIDLOCALTRAMITACAO " + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tTIPOREGISTRO VARCHAR(100), ");
        sql.append("\tIDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tDATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("\tIDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tDATAATUALIZACAO TIMESTAMP NOT NULL, ");
        sql.append("\tCONSTRAINT PK_MESAVIRTUALGAVETA PRIMARY KEY (IDMESAVIRTUALGAVETA), ");
        sql.append("\tCONSTRAINT AK_MESAVIRTUALGAVETA_01 UNIQUE (IDMESAVIRTUALGAVETA, IDCLIENTE), ");
        // LOCALTRAMITACAO must already exist. A row cannot refer to a missing local, and a local
        // that rows here still refer to cannot be deleted until those rows are removed.
        sql.append("    CONSTRAINT FK_MESAVIRTUALGAVETA_LOCALTRAMITACAO FOREIGN KEY (IDLOCALTRAMITACAO) REFERENCES LOCALTRAMITACAO(IDLOCALTRAMITACAO) ");
        sql.append(" ); ");

        executor.executar(sql);
    }
}
