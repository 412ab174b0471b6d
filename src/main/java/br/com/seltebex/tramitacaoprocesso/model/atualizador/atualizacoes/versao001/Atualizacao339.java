/*
 * Changes SEQUENCIAPROCESSO.codigosequenciaprocesso to integer, using a PostgreSQL USING cast that
 * converts each stored value in place. The statement fails if any existing value cannot be cast to
 * integer.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao339 extends AtualizacaoDeBancoBase {

    public Atualizacao339(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();
            sql.append(" ALTER TABLE SEQUENCIAPROCESSO ALTER COLUMN codigosequenciaprocesso TYPE integer USING codigosequenciaprocesso::integer; ");

            executor.executar(sql);
     }
}
