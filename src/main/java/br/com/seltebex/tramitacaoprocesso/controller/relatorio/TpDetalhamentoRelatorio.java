/*
 * Two detail levels, SIMPLES and DETALHADO, with no behavior of their own.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

public enum TpDetalhamentoRelatorio {
   SIMPLES,
   DETALHADO
}
