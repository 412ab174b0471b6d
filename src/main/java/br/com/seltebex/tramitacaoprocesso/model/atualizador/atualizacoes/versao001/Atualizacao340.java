/*
 * Sets TIPOREGISTRO to 'PROCESSO' on the single MESAVIRTUALGAVETA row selected by its fixed
 * identifier. If no row has that identifier, the update matches nothing and completes without
 * error.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao340 extends AtualizacaoDeBancoBase {

    public Atualizacao340(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();
            sql.append(" UPDATE MESAVIRTUALGAVETA SET TIPOREGISTRO = 'PROCESSO' WHERE IDMESAVIRTUALGAVETA = 'd8e42d6b-797f-4fcf-82c5-401552f1ccf6'; ");

            executor.executar(sql);
     }
}
