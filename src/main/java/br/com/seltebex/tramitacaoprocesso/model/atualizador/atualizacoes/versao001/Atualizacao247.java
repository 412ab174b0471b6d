/*
 * Renames the DOC and XLS descriptions, which Atualizacao241 gave to .docx and .xlsx, to DOCX and
 * XLSX. This leaves DOC and XLS free for the .doc and .xls rows Atualizacao248 inserts.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao247 extends AtualizacaoDeBancoBase {

  public Atualizacao247(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      sql.append(" UPDATE FORMATOARQUIVO SET DESCRICAO = 'DOCX' WHERE DESCRICAO = 'DOC'; ");
      sql.append(" UPDATE FORMATOARQUIVO SET DESCRICAO = 'XLSX' WHERE DESCRICAO = 'XLS'; ");

      this.executor.executar(sql);
  }
}
