/*
 * Builds one CREATE TABLE statement for FERIADO in a StringBuilder and passes it to the inherited
 * executor in a single call. Key and user-reference columns take their type from
 * ddlUtil.getUUID(), so the DDL follows whatever that helper yields for the database in use.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Classe que representa a atualizacao referente a criacao da tabela
 * FERIADO
 */
public class Atualizacao231 extends AtualizacaoDeBancoBase {

    /**
     * Construtor padrao recebe a versao da atualizacao,
     * 
     * @param versaoDaAtualizacao versao da atualizacao
     */
    public Atualizacao231(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" CREATE TABLE FERIADO( ");
        sql.append("	IDFERIADO" + this.ddlUtil.getUUID() + " NOT NULL, ");
        // IDCLIENTE is the only id column left nullable, so a row may leave it empty;
        // Atualizacao232 relies on this by inserting NULL there.
        sql.append("	IDCLIENTE" + this.ddlUtil.getUUID() + ", ");
        sql.append("	DATA DATE NOT NULL, ");
        sql.append("	DESCRICAO VARCHAR(250), ");
        sql.append("	DIAMESFIXO VARCHAR(1) NOT NULL, ");

        sql.append("	IDUSUARIOCRIADOR" + this.ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR" + this.ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");

        sql.append("	CONSTRAINT PK_FERIADO PRIMARY KEY (IDFERIADO) ");

        sql.append(" ); ");

        this.executor.executar(sql);

    }

}
