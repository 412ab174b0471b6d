/*
 * Gives DOCUMENTOASSINATURA the same optional link to ARTIGODECRETOASSINATURA that Atualizacao345
 * adds to PROCESSOANEXOASSINATURA. The nullable column and its foreign key are added together in
 * one statement.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao346 extends AtualizacaoDeBancoBase {

    public Atualizacao346(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" ALTER TABLE DOCUMENTOASSINATURA ");
            sql.append("	ADD COLUMN IDARTIGODECRETOASSINATURA " + ddlUtil.getUUID() + " NULL, ");
            // The foreign key is only checked for rows where the new column is not NULL.
            sql.append("    ADD CONSTRAINT FK_DOCASSIN_ARTDECRTASSIN FOREIGN KEY (IDARTIGODECRETOASSINATURA) REFERENCES ARTIGODECRETOASSINATURA(IDARTIGODECRETOASSINATURA) ");

        	executor.executar(sql);
     }
}
