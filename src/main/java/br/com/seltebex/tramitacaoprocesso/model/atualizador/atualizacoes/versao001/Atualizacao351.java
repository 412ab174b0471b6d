/*
 * Adds a PAGINADO integer column to PROCESSOANEXO, NOT NULL with DEFAULT 0 so existing attachments
 * start at 0. ddlUtil.getAddColumn() supplies the dialect-specific text after ADD.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao351 extends AtualizacaoDeBancoBase {

    public Atualizacao351(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " PAGINADO INTEGER NOT NULL DEFAULT 0; ");

            executor.executar(sql);
     }
}
