/*
 * Makes the pair (IDCLIENTE, DATACRIACAO) unique in PROCESSO under the name AK_PROCESSO_02.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao348 extends AtualizacaoDeBancoBase {

    public Atualizacao348(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {

            StringBuilder sql = new StringBuilder();

            // PostgreSQL gets a unique index and other databases a table constraint. Either way,
            // two processes of one client with the exact same creation timestamp are rejected, and
            // existing duplicates make this step fail.
            if (ddlUtil.ehBancoPostgres())
            {
                sql.append(" CREATE UNIQUE INDEX AK_PROCESSO_02 ON PROCESSO (IDCLIENTE, DATACRIACAO); ");
            }
            else
            {
                sql.append(" ALTER TABLE PROCESSO ADD CONSTRAINT AK_PROCESSO_02 UNIQUE (IDCLIENTE, DATACRIACAO) ");
            }

            executor.executar(sql);
     }
}
