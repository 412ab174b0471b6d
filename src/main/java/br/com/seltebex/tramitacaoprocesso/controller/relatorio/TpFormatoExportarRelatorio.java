/*
 * Lists export formats for report generation, each paired with the file extension, dot included,
 * that extensao() returns.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

public enum TpFormatoExportarRelatorio {
   PDF(".pdf"),
   XLSX(".xlsx"),
   HTML(".html"),
   CSV(".csv"),
   TXT(".txt");

   private final String extensao;

   TpFormatoExportarRelatorio(String extensao) {
      this.extensao = extensao;
   }

   public String extensao() {
      return extensao;
   }
}
