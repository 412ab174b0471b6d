package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao239 extends AtualizacaoDeBancoBase {

  public Atualizacao239(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      // Repoints TIPOARQUIVO rows to the combined row's new id, before Atualizacao240 recreates
      // the key.
      sql.append(" UPDATE TIPOARQUIVO SET IDFORMATOARQUIVO = 10 WHERE IDFORMATOARQUIVO = 4; ");

      this.executor.executar(sql);
  }
}
