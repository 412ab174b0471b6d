/*
 * General-search report kinds; ehAnalitico is true only for ANALITICO.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

public enum TipoRelatorioPesquisaGeral {
   PADRAO,
   ANALITICO;

   public boolean ehAnalitico() {
      return ANALITICO.equals(this);
   }
}
