/*
 * Drops the DOCUMENTOMENSAGEMASSINANTE table and creates DOCUMENTOOBSERVACAO. Both statements are
 * appended to one StringBuilder that the inherited executor runs in a single call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao295 extends AtualizacaoDeBancoBase {

    public Atualizacao295(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // DROP TABLE without IF EXISTS raises an error when the table is absent.
        sql.append(" DROP TABLE DOCUMENTOMENSAGEMASSINANTE; ");

        sql.append(" CREATE TABLE DOCUMENTOOBSERVACAO ( ");
        // Identifier columns take their type from ddlUtil.getUUID() instead of a literal type
        // name.
        sql.append("	IDDOCUMENTOOBSERVACAO " + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	IDDOCUMENTO " + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DESCRICAO TEXT NOT NULL, ");
        sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
        sql.append("	CONSTRAINT PK_DOCUMENTOOBSERVACAO PRIMARY KEY (IDDOCUMENTOOBSERVACAO), ");
        // IDDOCUMENTOOBSERVACAO is already the primary key, so any pair it forms with IDDOCUMENTO
        // is unique too. This constraint adds a unique index over both columns.
        sql.append("	CONSTRAINT AK_DOCUMENTOOBSERVACAO_01 UNIQUE (IDDOCUMENTOOBSERVACAO, IDDOCUMENTO) ");
        sql.append(" ); ");

        executor.executar(sql);
    }

}
