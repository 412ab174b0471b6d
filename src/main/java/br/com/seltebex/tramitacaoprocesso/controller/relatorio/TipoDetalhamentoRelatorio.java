/*
 * Report detail levels; exigeResumo is true only for DETALHADO_RESUMO.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

public enum TipoDetalhamentoRelatorio {

   DETALHADO,
   DETALHADO_RESUMO;

   public boolean exigeResumo() {
      return DETALHADO_RESUMO.equals(this);
   }
}
