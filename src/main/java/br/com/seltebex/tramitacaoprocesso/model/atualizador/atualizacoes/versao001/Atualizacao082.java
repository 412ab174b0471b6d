/*
 * Creates the PARAMETRO table in a single CREATE TABLE statement. It has a UUID primary key, a
 * required client reference, integer flag columns, two optional short text columns, a long message
 * column and creator and updater audit columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao082 extends AtualizacaoDeBancoBase {

    public Atualizacao082(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE PARAMETRO( ");
        // Each UUID column takes its type from ddlUtil.getUUID(), which is appended right after
        // the column name, so the returned fragment has to begin with its own space.
        sql.append("	IDPARAMETRO" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	TAMANHOMAXIMOARQUIVO INTEGER, " );
        // ACEITEELETRONICO, ABERTURAWEB and SIGILO are NOT NULL with no default, so every insert
        // into PARAMETRO has to supply all three.
        sql.append("	ACEITEELETRONICO INTEGER NOT NULL, ");
        sql.append("	ABERTURAWEB INTEGER NOT NULL, ");
        // The long message uses the database-specific large-text type from ddlUtil.getText()
        // rather than a bounded VARCHAR.
        sql.append("	MENSAGEMESQUECIPROCESSO " + ddlUtil.getText() + ", ");
        sql.append("	SIGILO INTEGER NOT NULL, ");
        sql.append("	SIGILOVISUALIZA VARCHAR(50), ");
        sql.append("	SIGILORECEBE VARCHAR(50), ");
        sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
        // IDPARAMETRO alone forms the primary key, so IDCLIENTE carries no uniqueness in this
        // statement.
        sql.append("	CONSTRAINT PK_PARAMETRO PRIMARY KEY (IDPARAMETRO) ");
        sql.append(" ); ");

        executor.executar(sql);
    }

}
