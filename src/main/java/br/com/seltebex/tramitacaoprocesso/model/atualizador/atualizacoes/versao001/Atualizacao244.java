package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao244 extends AtualizacaoDeBancoBase {

  public Atualizacao244(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      // Moves the combined row to 25; Atualizacao248 inserts ids 9 to 20, and 10 would otherwise
      // collide.
      sql.append(" UPDATE FORMATOARQUIVO SET IDFORMATOARQUIVO = 25 WHERE DESCRICAO = 'TODOS OS FORMATOS'; ");

      this.executor.executar(sql);
  }
}
