package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao242 extends AtualizacaoDeBancoBase {

  public Atualizacao242(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      // The combined row holds one comma-separated string of dotted extensions, including the five
      // added in Atualizacao241.
      sql.append(" UPDATE FORMATOARQUIVO SET FORMATO = '.pdf,.jpeg,.jpg,.png,.dwg,.bmp,.docx,.xlsx,.csv' WHERE IDFORMATOARQUIVO = 10; ");

      this.executor.executar(sql);
  }
}
