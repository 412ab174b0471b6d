/*
 * Creates the PROCESSOOCORRENCIA table in one DDL statement. The statement is built in a
 * StringBuilder and passed to the inherited executor. The inherited ddlUtil supplies the type text
 * for the identifier and long-text columns. Its foreign keys reference PROCESSO, ETAPAPROCESSO and
 * PESSOA, so those tables must already exist when this runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao053 extends AtualizacaoDeBancoBase {

    public Atualizacao053(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        // Identifier columns take their type text from ddlUtil.getUUID(). DOCUMENTO and
        // IDREGISTRORECEPCAO are the only columns left nullable.
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE PROCESSOOCORRENCIA( ");
        sql.append("	IDPROCESSOOCORRENCIA" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	IDPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	CODIGO INTEGER NOT NULL, ");
        sql.append("	DATAOCORRENCIA TIMESTAMP NOT NULL, ");
        sql.append("	IDETAPAPROCESSO " + ddlUtil.getUUID() + "  NOT NULL, ");
        sql.append("	SITUACAO VARCHAR(50) NOT NULL, ");
        sql.append("	IDPESSOA " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	DESCRICAO " + ddlUtil.getText() + " NOT NULL, ");
        sql.append("	DOCUMENTO " + ddlUtil.getText() + " , ");
        sql.append("	SIGILO INTEGER NOT NULL, ");
        sql.append("	OCORRENCIAINTERNA INTEGER NOT NULL, ");
        sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
        // IDPROCESSOOCORRENCIA is the primary key. The three foreign keys make an insert fail
        // unless the referenced process, stage and person rows exist.
        sql.append("	CONSTRAINT PK_PROCESSOOCORRENCIA PRIMARY KEY (IDPROCESSOOCORRENCIA), ");
        sql.append("	CONSTRAINT FK_PROCOCORRENCIA_PROC FOREIGN KEY (IDPROCESSO) REFERENCES PROCESSO(IDPROCESSO), ");
        sql.append("	CONSTRAINT FK_PROCOCORRENCIA_ETAPA FOREIGN KEY (IDETAPAPROCESSO) REFERENCES ETAPAPROCESSO(IDETAPAPROCESSO), ");
        sql.append("	CONSTRAINT FK_PROCOCORRENCIA_PESSOA FOREIGN KEY (IDPESSOA) REFERENCES PESSOA(IDPESSOA) ");
        sql.append(" ); ");

        executor.executar(sql);
    }

}
