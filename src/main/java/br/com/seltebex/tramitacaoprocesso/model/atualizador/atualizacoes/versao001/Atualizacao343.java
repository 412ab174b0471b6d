/*
 * Adds a nullable CODIGOAUTENTICACAO VARCHAR(50) column to PROCESSO, with ddlUtil.getAddColumn()
 * filling the dialect-specific part after ADD. Existing processes hold NULL in the new column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao343 extends AtualizacaoDeBancoBase {

    public Atualizacao343(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();
            sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " CODIGOAUTENTICACAO VARCHAR(50) NULL; ");

            executor.executar(sql);
     }
}
