/*
 * Lists report output formats, each with a display label. getOpcoes turns every constant, in
 * declaration order, into a select option whose value is the constant name and whose label is its
 * descricao.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TipoRelatorio {
   HTML("HTML"),
   TXT("TXT"),
   PDF("PDF"),
   XLSX("XLSX"),
   CSV("CSV");

   private final String descricao;

   TipoRelatorio(String desc) {
      this.descricao = desc;
   }

   public String getDescricao() {
      return descricao;
   }

   public static List<OpcaoParaSelect> getOpcoes() {
      List<OpcaoParaSelect> opcoes = new ArrayList<>();
      for (TipoRelatorio tabela : TipoRelatorio.values()) {
         opcoes.add(new OpcaoParaSelect(tabela.name(), tabela.getDescricao()));
      }
      return opcoes;
   }
}
