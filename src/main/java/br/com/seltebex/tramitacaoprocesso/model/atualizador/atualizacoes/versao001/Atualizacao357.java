/*
 * Creates the LOGPROCESSO table, where each row holds a timestamp, an action name of up to 50
 * characters, a user, a process and an optional IP. Identifier column types come from
 * ddlUtil.getUUID().
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao357 extends AtualizacaoDeBancoBase {

    public Atualizacao357(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" CREATE TABLE IF NOT EXISTS LOGPROCESSO ");
            sql.append(" ( ");
            sql.append("   IDLOGPROCESSO" + ddlUtil.getUUID() + "NOT NULL, ");
            sql.append("   DATA TIMESTAMP NOT NULL, ");
            sql.append("   ACAO VARCHAR(50) NOT NULL, ");
            sql.append("   IDUSUARIO" + ddlUtil.getUUID() + "NOT NULL, ");
            sql.append("   IDPROCESSO" + ddlUtil.getUUID() + "NOT NULL, ");
            sql.append("   IP VARCHAR(50), ");
            // Only the primary key is declared, and IDUSUARIO and IDPROCESSO carry no foreign
            // keys. Log rows are therefore not tied to the existence of the rows they reference.
            sql.append("   CONSTRAINT PK_LOGPROCESSO PRIMARY KEY (IDLOGPROCESSO) ");
            sql.append(" ); ");

            executor.executar(sql);
     }
}
