/*
 * Creates ARTIGODECRETOASSINATURA, a per-client table holding a description and an integer VIGENTE
 * column. Its identifier and audit-user column types come from ddlUtil.getUUID(), and IF NOT
 * EXISTS lets the step be rerun without error.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao344 extends AtualizacaoDeBancoBase {

    public Atualizacao344(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

        	// Atualizacao345 and Atualizacao346 add foreign keys that point at this table, so it
        	// has to exist before those steps run.
        	sql.append(" CREATE TABLE IF NOT EXISTS ARTIGODECRETOASSINATURA ( ");
        	sql.append("	IDARTIGODECRETOASSINATURA " + ddlUtil.getUUID() + "  NOT NULL, ");
        	sql.append("	IDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
        	sql.append("	DESCRICAO VARCHAR(250) NOT NULL, ");
        	sql.append("	VIGENTE INTEGER NOT NULL, ");
        	sql.append("	IDUSUARIOCRIADOR " + ddlUtil.getUUID() + " NOT NULL, ");
        	sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        	sql.append("	IDUSUARIOATUALIZADOR " + ddlUtil.getUUID() + " NULL, ");
        	sql.append("	DATAATUALIZACAO TIMESTAMP NULL, ");
        	sql.append("	IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + " NULL, ");
        	sql.append("	DATAEXCLUSAO TIMESTAMP NULL, ");
        	// Only the primary key is declared, so no constraint stops two rows of one client from
        	// sharing a DESCRICAO.
        	sql.append("   CONSTRAINT PK_IDARTIGODECRETOASSINATURA PRIMARY KEY (IDARTIGODECRETOASSINATURA) ");
        	sql.append(" ); ");

            executor.executar(sql);
     }
}
