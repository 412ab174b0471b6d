/*
 * Creates ASSINATURAPENDENTE, whose UUID-keyed rows hold a partial PDF file name, signed
 * attributes, signing time, holder certificate and a base64 chain for a DOCUMENTOASSINATURA id. It
 * uses ddlUtil types so the DDL fits the active database, and one executor call runs it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao410 extends AtualizacaoDeBancoBase {

    public Atualizacao410(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE ASSINATURAPENDENTE ( ");
        // Columns that end with notNull(true) get no explicit comma. The two nullable columns,
        // CADEIABASE64 and DATACONCLUSAO, append ", " themselves.
        sql.append("   IDASSINATURAPENDENTE   " + ddlUtil.getUUID() + ddlUtil.notNull(true));
        sql.append("   IDDOCUMENTOASSINATURA  " + ddlUtil.getUUID() + ddlUtil.notNull(true));
        sql.append("   NOMEARQPDFPARCIAL      " + ddlUtil.getVarchar(100) + ddlUtil.notNull(true));
        sql.append("   SIGNEDATTRS            " + ddlUtil.getBlob() + ddlUtil.notNull(true));
        sql.append("   SIGNINGTIME            " + ddlUtil.getDateTime() + ddlUtil.notNull(true));
        sql.append("   CERTIFICADOTITULAR     " + ddlUtil.getBlob() + ddlUtil.notNull(true));
        sql.append("   CADEIABASE64           " + ddlUtil.getText() + ", ");
        sql.append("   DATACRIACAO            " + ddlUtil.getDateTime() + ddlUtil.notNull(true));
        // DATACONCLUSAO is the only date column that may stay NULL.
        sql.append("   DATACONCLUSAO          " + ddlUtil.getDateTime() + ", ");
        sql.append("   CONSTRAINT PK_ASSINATURAPENDENTE PRIMARY KEY (IDASSINATURAPENDENTE) ");
        sql.append(" ) ");

        executor.executar(sql);
    }
}
