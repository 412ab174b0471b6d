/*
 * Creates PESSOA with its address, contact and audit columns. The creator and updater user ids and
 * both timestamps are required. It has foreign keys to REGISTRORECEPCAO and CIDADEIBGE, so it
 * depends on both of those tables existing.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao006 extends AtualizacaoDeBancoBase {

    public Atualizacao006(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE PESSOA ( ");
        sql.append("\tIDPESSOA" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tIDCLIENTE" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tCODIGO INTEGER NOT NULL, ");
        sql.append("\tTIPO VARCHAR(10) NOT NULL, ");
        sql.append("\tCPFCNPJ VARCHAR(20), ");
        sql.append("\tNOME VARCHAR(100) NOT NULL, ");
        sql.append("\tCEP VARCHAR(15), ");
        sql.append("\tRUA VARCHAR(100), ");
        sql.append("\tNUMERO VARCHAR(10), ");
        sql.append("\tCOMPLEMENTO VARCHAR(50), ");
        sql.append("\tBAIRRO VARCHAR(50), ");
        sql.append("\tESTADO VARCHAR(2), ");
        // CIDADE is an integer so it can match CIDADEIBGE.CODIGOIBGE in the foreign key below. It
        // may be null, in which case no city needs to exist.
        sql.append("\tCIDADE INTEGER, ");
        sql.append("\tPAIS VARCHAR(50), ");
        sql.append("\tTELEFONE VARCHAR(20), ");
        sql.append("\tEMAIL VARCHAR(80), ");
        sql.append("\tCELULAR VARCHAR(20), ");
        sql.append("\tIDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tDATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("\tIDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("\tDATAATUALIZACAO TIMESTAMP NOT NULL, ");
        // No NOT NULL is given here, so a person may exist without a reception record.
        sql.append("\tIDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
        sql.append("\tCONSTRAINT PK_PESSOA PRIMARY KEY (IDPESSOA), ");
        // CODIGO only has to be unique within each IDCLIENTE. For example, two clients can each
        // have a person with code 1, but one client cannot have two.
        sql.append("\tCONSTRAINT AK_PESSOA_01 UNIQUE (CODIGO, IDCLIENTE), ");
        // These references require the REGISTRORECEPCAO and CIDADEIBGE updates to have run before
        // this one.
        sql.append("\tCONSTRAINT FK_PESSOA_REGISTRORECEPCAO FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO), ");
        sql.append("\tCONSTRAINT FK_PESSOA_CIDADEIBGE FOREIGN KEY (CIDADE) REFERENCES CIDADEIBGE(CODIGOIBGE) ");
        sql.append(" ); ");
        executor.executar(sql);
    }

}
