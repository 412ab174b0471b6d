/*
 * Creates the LOCALREFSCP table with a primary key and two alternate keys. The whole DDL is built
 * into one CREATE TABLE statement and passed once to the executor.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao108 extends AtualizacaoDeBancoBase {

    public Atualizacao108(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE LOCALREFSCP( ");
        // Identifier column types come from ddlUtil.getUUID(), so the SQL type of every id column
        // depends on what that helper returns for the current database.
        sql.append("	IDLOCALREFSCP" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	CODIGO INTEGER NOT NULL, ");
        sql.append("	LOCAL VARCHAR(255), ");
        sql.append("	ORGAO VARCHAR(255), ");
        sql.append("	UNIDADE VARCHAR(255), ");
        // ATIVO is a one-character flag, and this table definition does not restrict which
        // characters it may hold.
        sql.append("	ATIVO VARCHAR(1) NOT NULL, ");
        sql.append("	EXERCICIO INTEGER, ");
        sql.append("	CODIGOLOCALEXERCICIO INTEGER NOT NULL, ");
        sql.append("	CODIGOORGAO INTEGER NOT NULL, ");
        sql.append("	CODIGOUNIDADE INTEGER NOT NULL, ");
        sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
        // IDCLIENTE is in both alternate keys, so CODIGOLOCALEXERCICIO, and also CODIGO together
        // with EXERCICIO, only have to be unique within one client.
        sql.append("	CONSTRAINT PK_LOCALREFSCP PRIMARY KEY (IDLOCALREFSCP), ");
        sql.append("	CONSTRAINT AK_LOCALREFSCP_01 UNIQUE (IDCLIENTE, CODIGOLOCALEXERCICIO), ");
        sql.append("	CONSTRAINT AK_LOCALREFSCP_02 UNIQUE (IDCLIENTE, CODIGO, EXERCICIO) ");
        sql.append(" ); ");

        executor.executar(sql);

    }
}
