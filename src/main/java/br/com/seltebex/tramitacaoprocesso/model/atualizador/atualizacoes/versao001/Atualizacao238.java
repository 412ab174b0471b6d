package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao238 extends AtualizacaoDeBancoBase {

  public Atualizacao238(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      // Matches by description rather than id; moves the combined row to 10, freeing id 4 for
      // Atualizacao241.
      sql.append(" UPDATE FORMATOARQUIVO SET IDFORMATOARQUIVO = 10 WHERE DESCRICAO = 'TODOS OS FORMATOS'; ");

      this.executor.executar(sql);
  }
}
