package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao243 extends AtualizacaoDeBancoBase {

  public Atualizacao243(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      // Dropped again so the combined row can move from 10 to 25, freeing 10 for Atualizacao248.
      sql.append(" ALTER TABLE TIPOARQUIVO DROP CONSTRAINT FK_TPARQUIVO_FORMATOACEITO ");

      this.executor.executar(sql);
  }
}
