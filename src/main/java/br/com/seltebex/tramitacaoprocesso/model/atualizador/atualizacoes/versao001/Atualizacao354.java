/*
 * Adds PAGINADO to DOCUMENTO in the same shape Atualizacao351 uses for PROCESSOANEXO: an integer,
 * NOT NULL, DEFAULT 0. ddlUtil.getAddColumn() provides the dialect-specific part after ADD.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao354 extends AtualizacaoDeBancoBase {

    public Atualizacao354(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {

            StringBuilder sql = new StringBuilder();

            sql.append(
              " ALTER TABLE DOCUMENTO ADD "
              + ddlUtil.getAddColumn()
              + " PAGINADO INTEGER NOT NULL DEFAULT 0; ");

            executor.executar(sql);
     }
}
