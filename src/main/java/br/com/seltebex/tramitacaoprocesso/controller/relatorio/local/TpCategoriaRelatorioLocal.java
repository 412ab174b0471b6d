/*
 * Two local report categories, each with a string prefix. LOCAL's prefix joined with DETALHADO or
 * SIMPLES equals those services' bean names.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio.local;

public enum TpCategoriaRelatorioLocal {
   LOCAL("localRelatorio"),
   PESSOA("pessoaLocalRelatorio");

   private final String descricao;

   TpCategoriaRelatorioLocal(String categoriaRelatorio) {
      this.descricao = categoriaRelatorio;
   }

   public String descricao() {
      return descricao;
   }
}
