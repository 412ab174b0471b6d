/*
 * Where a process was opened, internally or by the requester over the internet, each with a
 * display label and exposed as select options.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum OrigemProcesso {
  
  PROCESSO_ABERTO_INTERNAMENTE("Processo aberto internamente"),
  PROCESSO_ABERTO_REQUERENTE("Processo aberto pela internet");
  
  private final String descricao;

  OrigemProcesso(String descricao) {
    this.descricao = descricao;
  }

  /**
   * Ordinal-based: PROCESSO_ABERTO_INTERNAMENTE gives 0 and PROCESSO_ABERTO_REQUERENTE gives 1, so
   * reordering the constants changes these values.
   */
  public int getOrdem() {
    return this.ordinal();
  }

  public String getDescricao() {
    return descricao;
  }

  public static List<OpcaoParaSelect> getOpcoes() {
    final List<OpcaoParaSelect> opcoes = new ArrayList<>();

    for (final OrigemProcesso opcao : OrigemProcesso.values()) {
      opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
    }

    return opcoes;
  }

}
