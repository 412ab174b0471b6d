/*
 * Adds quantidadePaginas to PROCESSOANEXO as a nullable integer with no default, so existing
 * attachments hold NULL rather than 0 until a page count is written.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao352 extends AtualizacaoDeBancoBase {

    public Atualizacao352(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " quantidadePaginas INTEGER NULL; ");

            executor.executar(sql);
     }
}
