/*
 * Drops the foreign key FK_TPARQUIVO_FORMATOACEITO from TIPOARQUIVO so Atualizacao238 and
 * Atualizacao239 can renumber format ids without the constraint rejecting them; Atualizacao240
 * recreates it afterwards.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao237 extends AtualizacaoDeBancoBase {

  public Atualizacao237(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      sql.append(" ALTER TABLE TIPOARQUIVO DROP CONSTRAINT FK_TPARQUIVO_FORMATOACEITO ");

      this.executor.executar(sql);
  }
}
