/*
 * Creates COMPARTILHAMENTOTABELA, where each row names a table (TABELA, up to 200 characters) that
 * a parent client shares with a client user. Both unique constraints include IDCLIENTEUSUARIO and
 * TABELA.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao007 extends AtualizacaoDeBancoBase {

    public Atualizacao007(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE COMPARTILHAMENTOTABELA( ");
        sql.append("\tIDCOMPARTILHAMENTOTABELA" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tIDCLIENTEPAITABELA" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tIDCLIENTEUSUARIO" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tTABELA VARCHAR(200) NOT NULL, ");
        sql.append("\tCONSTRAINT PK_COMPARTILHAMENTOTABELA PRIMARY KEY (IDCOMPARTILHAMENTOTABELA), ");
        // This constraint allows only one row per client user and table name, whichever parent
        // client owns the row.
        sql.append("\tCONSTRAINT AK_COMPARTILHAMENTOTABELA_01 UNIQUE (IDCLIENTEUSUARIO, TABELA), ");
        sql.append("\tCONSTRAINT AK_COMPARTILHAMENTOTABELA_02 UNIQUE (IDCLIENTEPAITABELA, IDCLIENTEUSUARIO, TABELA) ");
        sql.append(" ); ");
        executor.executar(sql);
    }

}
