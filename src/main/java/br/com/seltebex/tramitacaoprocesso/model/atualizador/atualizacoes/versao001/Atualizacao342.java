/*
 * Adds a SINALIZADO integer column to PROCESSOANEXO, with existing rows defaulting to 0. Whatever
 * ddlUtil.getAddColumn() returns is placed between ADD and the column name, so the dialect helper
 * shapes that clause.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao342 extends AtualizacaoDeBancoBase {

    public Atualizacao342(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();
            sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " SINALIZADO INTEGER DEFAULT 0; ");

            executor.executar(sql);
     }
}
