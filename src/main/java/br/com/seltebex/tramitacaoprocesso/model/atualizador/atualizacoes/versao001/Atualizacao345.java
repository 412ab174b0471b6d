/*
 * Links PROCESSOANEXOASSINATURA to ARTIGODECRETOASSINATURA by adding a nullable
 * IDARTIGODECRETOASSINATURA column and its foreign key in one ALTER TABLE. The referenced table
 * comes from Atualizacao344 and must already exist.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao345 extends AtualizacaoDeBancoBase {

    public Atualizacao345(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA ");
            // The column is nullable, so existing rows stay valid with no article set.
            sql.append("	ADD COLUMN IDARTIGODECRETOASSINATURA " + ddlUtil.getUUID() + " NULL, ");
            sql.append("    ADD CONSTRAINT FK_PROCANEXOASSIN_ARTDECRTASSIN FOREIGN KEY (IDARTIGODECRETOASSINATURA) REFERENCES ARTIGODECRETOASSINATURA(IDARTIGODECRETOASSINATURA) ");

        	executor.executar(sql);
     }
}
