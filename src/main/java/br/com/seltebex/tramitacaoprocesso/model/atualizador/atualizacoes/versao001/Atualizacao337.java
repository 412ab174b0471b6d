/*
 * Copies DATAATUALIZACAO into DATAVISUALIZADO and DATAASSINATURA for each DOCUMENTOASSINATURA row
 * whose HASHANEXOASSINADO is set. It needs the DATAASSINATURA column that Atualizacao336 adds, so
 * it must run after that step.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao337 extends AtualizacaoDeBancoBase {

    public Atualizacao337(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" UPDATE DOCUMENTOASSINATURA SET DATAVISUALIZADO = DATAATUALIZACAO, DATAASSINATURA = DATAATUALIZACAO WHERE HASHANEXOASSINADO IS NOT NULL; ");

            executor.executar(sql);
     }
}
