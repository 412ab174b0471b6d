/*
 * Recreates the TIPOARQUIVO to FORMATOARQUIVO foreign key dropped by Atualizacao243. It can be
 * added only once every non-null TIPOARQUIVO.IDFORMATOARQUIVO matches an existing FORMATOARQUIVO
 * row, as after Atualizacao245 moved references from 10 to 25.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao246 extends AtualizacaoDeBancoBase {

  public Atualizacao246(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      sql.append(" ALTER TABLE TIPOARQUIVO ADD CONSTRAINT FK_TPARQUIVO_FORMATOACEITO FOREIGN KEY (IDFORMATOARQUIVO) REFERENCES FORMATOARQUIVO(IDFORMATOARQUIVO) ");

      this.executor.executar(sql);
  }
}
