/*
 * Adds five FORMATOARQUIVO rows, ids 4 to 8, each pairing a description with one extension.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao241 extends AtualizacaoDeBancoBase {

  public Atualizacao241(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      // The DOC and XLS rows here hold the .docx and .xlsx extensions. Atualizacao247 later
      // renames them to DOCX and XLSX so that Atualizacao248 can reuse DOC and XLS for .doc and
      // .xls.
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (4, 'DWG', '.dwg'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (5, 'BMP', '.bmp'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (6, 'DOC', '.docx'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (7, 'XLS', '.xlsx'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (8, 'CSV', '.csv'); ");

      this.executor.executar(sql);
  }
}
