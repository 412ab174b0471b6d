/*
 * Adds obrigaPaginacao to TIPOFLUXOPROCESSO in the same shape as paginacaoSequencial: VARCHAR(1),
 * NOT NULL, with DEFAULT 'N' giving existing rows a value so the constraint holds.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao350 extends AtualizacaoDeBancoBase {

    public Atualizacao350(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ");
            sql.append("   ADD COLUMN obrigaPaginacao VARCHAR(1) NOT NULL DEFAULT 'N' ");

            executor.executar(sql);
     }
}
