/*
 * Creates MESAVIRTUALPASTA, named entries that each belong to one MESAVIRTUALGAVETA row, with
 * creator and updater audit columns. Unlike its parent table, it has no client column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao280 extends AtualizacaoDeBancoBase {

    public Atualizacao280(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE MESAVIRTUALPASTA ( ");
        sql.append("\tIDMESAVIRTUALPASTA " + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tNOME VARCHAR(250) NOT NULL, ");
        sql.append("\tIDMESAVIRTUALGAVETA " + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tIDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tDATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("\tIDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tDATAATUALIZACAO TIMESTAMP NOT NULL, ");
        sql.append("\tCONSTRAINT PK_MESAVIRTUALPASTA PRIMARY KEY (IDMESAVIRTUALPASTA), ");
        sql.append("\tCONSTRAINT AK_MESAVIRTUALPASTA_01 UNIQUE (IDMESAVIRTUALPASTA, IDMESAVIRTUALGAVETA), ");
        // This foreign key depends on Atualizacao279 having created MESAVIRTUALGAVETA. Inserting a
        // row whose IDMESAVIRTUALGAVETA matches no existing parent fails, and a parent that still
        // has entries here cannot be deleted.
        sql.append("    CONSTRAINT FK_MESAVIRTUALPASTA_MESAVIRTUALGAVETA FOREIGN KEY (IDMESAVIRTUALGAVETA) REFERENCES MESAVIRTUALGAVETA(IDMESAVIRTUALGAVETA) ");
        sql.append(" ); ");

        executor.executar(sql);
    }
}
