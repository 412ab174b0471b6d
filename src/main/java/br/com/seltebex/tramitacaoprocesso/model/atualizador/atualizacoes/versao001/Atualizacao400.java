/*
 * Creates SUBSTITUICAOANEXOHISTORICOASSINATURA with a CREATE TABLE written per database. The
 * Postgres branch uses CHAR, INTEGER and oid columns, and the Oracle branch uses VARCHAR2,
 * NUMBER(10) and BLOB. Both branches append to one builder, which is executed once at the end. The
 * foreign key to SUBSTITUICAOANEXOHISTORICO needs that table to exist before this step runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao400 extends AtualizacaoDeBancoBase {

    public Atualizacao400(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        criarTabelaSubstituicaoAnexoHistoricoAssinatura();
    }

    /**
     * Unlike most steps, this one writes the column types as literal text instead of going through
     * ddlUtil helpers, so each dialect gets its own hand-written statement.
     */
    private void criarTabelaSubstituicaoAnexoHistoricoAssinatura() {
        StringBuilder sql = new StringBuilder();

        // ANEXOASSINADO and ASSINATURA are oid columns here, against BLOB in the Oracle branch.
        // This statement also ends with a semicolon, which the Oracle one omits.
        if (ddlUtil.ehBancoPostgres()) {
            sql.append("CREATE TABLE SUBSTITUICAOANEXOHISTORICOASSINATURA (")
                    .append("IDPROCESSOANEXOHISTORICOASSINATURA CHAR(36) PRIMARY KEY, ")
                    .append("IDPROCESSOANEXOHISTORICO CHAR(36) NOT NULL, ")
                    .append("ANEXOASSINADO oid, ")
                    .append("CODIGO INTEGER, ")
                    .append("ASSINADOR VARCHAR(250), ")
                    .append("EMISSOR VARCHAR(250), ")
                    .append("INICIOVALIDADE TIMESTAMP, ")
                    .append("FIMVALIDADE TIMESTAMP, ")
                    .append("HASHANEXOASSINADO VARCHAR(250), ")
                    .append("ASSINATURA oid, ")
                    .append("IDUSUARIOCRIADOR CHAR(36), ")
                    .append("DATACRIACAO TIMESTAMP, ")
                    .append("NOMEARQLOCALHISTORICOSUBST VARCHAR(100), ")
                    .append("MIME VARCHAR(100), ")
                    .append("CONSTRAINT FK_ANEXO_HISTORICO FOREIGN KEY (IDPROCESSOANEXOHISTORICO) ")
                    .append("REFERENCES SUBSTITUICAOANEXOHISTORICO(IDPROCESSOANEXOHISTORICO)")
                    .append(");");
        }

        // This is a separate if rather than an else-if. If neither database check holds, the
        // builder is still empty when it reaches the executor.
        if (ddlUtil.ehBancoOracle()) {
            sql.append("CREATE TABLE SUBSTITUICAOANEXOHISTORICOASSINATURA (")
                    .append("IDPROCESSOANEXOHISTORICOASSINATURA VARCHAR2(36) PRIMARY KEY, ")
                    .append("IDPROCESSOANEXOHISTORICO VARCHAR2(36) NOT NULL, ")
                    .append("ANEXOASSINADO BLOB, ")
                    .append("CODIGO NUMBER(10), ")
                    .append("ASSINADOR VARCHAR2(250), ")
                    .append("EMISSOR VARCHAR2(250), ")
                    .append("INICIOVALIDADE TIMESTAMP, ")
                    .append("FIMVALIDADE TIMESTAMP, ")
                    .append("HASHANEXOASSINADO VARCHAR2(250), ")
                    .append("ASSINATURA BLOB, ")
                    .append("IDUSUARIOCRIADOR VARCHAR2(36), ")
                    .append("DATACRIACAO TIMESTAMP, ")
                    .append("NOMEARQLOCALHISTORICOSUBST VARCHAR2(100), ")
                    .append("MIME VARCHAR2(100), ")
                    .append("CONSTRAINT FK_ANEXO_HISTORICO FOREIGN KEY (IDPROCESSOANEXOHISTORICO) ")
                    .append("REFERENCES SUBSTITUICAOANEXOHISTORICO(IDPROCESSOANEXOHISTORICO)")
                    .append(")");
        }
        // A single call runs whichever statement the branches above appended.
        executor.executar(sql);
    }
}
