/*
 * Adds a nullable dataAssinatura TIMESTAMP column to DOCUMENTOASSINATURA through the inherited
 * executor. Because the column is nullable, existing rows get NULL and need no default.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao336 extends AtualizacaoDeBancoBase {

    public Atualizacao336(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" ALTER TABLE DOCUMENTOASSINATURA ");
            sql.append("   ADD COLUMN dataAssinatura TIMESTAMP NULL ");

            executor.executar(sql);
     }
}
