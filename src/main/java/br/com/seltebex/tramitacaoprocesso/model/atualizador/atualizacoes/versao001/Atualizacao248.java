/*
 * Adds twelve FORMATOARQUIVO rows, ids 9 to 20, each with one description and one extension, all
 * sent in a single executor call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao248 extends AtualizacaoDeBancoBase {

  public Atualizacao248(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sql = new StringBuilder();

      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (9, 'AVI', '.avi'); ");
      // The description DOC is free again because Atualizacao247 renamed the .docx row to DOCX;
      // the same holds for XLS at id 20.
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (10, 'DOC', '.doc'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (11, 'GIF', '.gif'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (12, 'MPEG', '.mpeg'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (13, 'MPG', '.mpg'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (14, 'PJG', '.pjg'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (15, 'ODF', '.odf'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (16, 'ODS', '.ods'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (17, 'ODT', '.odt'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (18, 'RTF', '.rtf'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (19, 'TXT', '.txt'); ");
      sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (20, 'XLS', '.xls'); ");

      this.executor.executar(sql);
  }
}
