/*
 * Adds justificarUrgencia to PARAMETRO as a NOT NULL integer with DEFAULT 0, so every existing
 * parameter row gets 0. ddlUtil.getAddColumn() fills the text between ADD and the column name.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao355 extends AtualizacaoDeBancoBase {

    public Atualizacao355(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {

            StringBuilder sql = new StringBuilder();

            sql.append(
              " ALTER TABLE PARAMETRO ADD "
              + ddlUtil.getAddColumn()
              + " justificarUrgencia INTEGER NOT NULL DEFAULT 0; ");

            executor.executar(sql);
     }
}
