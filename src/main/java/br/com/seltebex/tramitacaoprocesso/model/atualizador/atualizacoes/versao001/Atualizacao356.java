/*
 * Adds justificativaUrgencia to PROCESSO as VARCHAR(255). No NOT NULL or default is given, so
 * existing processes hold NULL and the column accepts up to 255 characters.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao356 extends AtualizacaoDeBancoBase {

    public Atualizacao356(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            // 1. ALTER TABLE PROCESSO
            sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " justificativaUrgencia VARCHAR(255); ");

            executor.executar(sql);
     }
}
