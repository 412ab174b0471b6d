/*
 * Creates the LOCALLICITACAO table with a single CREATE statement run through the inherited
 * executor. The types of its identifier and audit-user columns come from ddlUtil.getUUID(), so
 * those types follow the dialect helper.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao338 extends AtualizacaoDeBancoBase {

    public Atualizacao338(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            // Unlike some later steps, this has no IF NOT EXISTS, so running it on a database that
            // already has the table makes the CREATE fail.
            sql.append(" CREATE TABLE LOCALLICITACAO( ");
            sql.append("	IDLOCALLICITACAO" + ddlUtil.getUUID() + " NOT NULL, ");
            sql.append("	IDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
            sql.append("	CODIGO INTEGER NOT NULL, ");
            sql.append("	NOME VARCHAR(255) NOT NULL, ");
            sql.append("	ATIVO VARCHAR(1) NOT NULL, ");
            sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
            sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
            sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NULL, ");
            sql.append("	DATAATUALIZACAO TIMESTAMP NULL, ");
            sql.append("	IDUSUARIOEXCLUIDOR" + ddlUtil.getUUID() + "NULL, ");
            sql.append("	DATAEXCLUSAO TIMESTAMP NULL, ");
            sql.append("	CONSTRAINT PK_LOCALLICITACAO PRIMARY KEY (IDLOCALLICITACAO), ");
            // The alternate key makes CODIGO unique per client rather than globally. Client A and
            // client B may both hold code 1, but client A cannot hold it twice.
            sql.append("	CONSTRAINT AK_LOCALLICITACAO_01 UNIQUE (IDCLIENTE, CODIGO) ");
            sql.append(" ); ");

            executor.executar(sql);
     }
}
