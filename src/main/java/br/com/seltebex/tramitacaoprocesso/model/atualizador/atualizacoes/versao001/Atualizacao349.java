/*
 * Adds paginacaoSequencial to TIPOFLUXOPROCESSO as a one-character column. DEFAULT 'N' fills every
 * existing row, which is what lets the column be NOT NULL on a populated table.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao349 extends AtualizacaoDeBancoBase {

    public Atualizacao349(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ");
            sql.append("   ADD COLUMN paginacaoSequencial VARCHAR(1) NOT NULL DEFAULT 'N' ");

            executor.executar(sql);
     }
}
