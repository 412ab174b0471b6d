package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao249 extends AtualizacaoDeBancoBase {

  public Atualizacao249(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      // Replaces the whole string: the list from Atualizacao242 followed by the twelve extensions
      // of Atualizacao248 in id order.
      sql.append(" UPDATE FORMATOARQUIVO SET FORMATO = '.pdf,.jpeg,.jpg,.png,.dwg,.bmp,.docx,.xlsx,.csv,.avi,.doc,.gif,.mpeg,.mpg,.pjg,.odf,.ods,.odt,.rtf,.txt,.xls' WHERE IDFORMATOARQUIVO = 25; ");

      this.executor.executar(sql);
  }
}
