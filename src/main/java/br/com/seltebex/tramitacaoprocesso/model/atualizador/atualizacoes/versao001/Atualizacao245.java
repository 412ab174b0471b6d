/*
 * Repoints TIPOARQUIVO rows from format id 10 to 25, following the row Atualizacao244 moved. It
 * runs before Atualizacao246 restores the foreign key, which would otherwise reject rows still
 * pointing at 10.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao245 extends AtualizacaoDeBancoBase {

  public Atualizacao245(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      sql.append(" UPDATE TIPOARQUIVO SET IDFORMATOARQUIVO = 25 WHERE IDFORMATOARQUIVO = 10; ");

      this.executor.executar(sql);
  }
}
