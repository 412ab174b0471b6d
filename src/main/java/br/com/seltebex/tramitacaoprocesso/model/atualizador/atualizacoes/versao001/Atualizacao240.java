/*
 * Recreates the foreign key from TIPOARQUIVO.IDFORMATOARQUIVO to FORMATOARQUIVO that
 * Atualizacao237 dropped. It fails if any TIPOARQUIVO row still holds an id with no matching
 * FORMATOARQUIVO row after the renumbering in Atualizacao238 and Atualizacao239.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao240 extends AtualizacaoDeBancoBase {

  public Atualizacao240(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      sql.append(" ALTER TABLE TIPOARQUIVO ADD CONSTRAINT FK_TPARQUIVO_FORMATOACEITO FOREIGN KEY (IDFORMATOARQUIVO) REFERENCES FORMATOARQUIVO(IDFORMATOARQUIVO) ");

      this.executor.executar(sql);
  }
}
