/*
 * Urgency levels from BAIXA to ALTA, each with a display label, exposed as select options in
 * declaration order.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum NivelUrgencia {
  
  BAIXA("Baixa"),
  MEDIA("Média"),
  ALTA("Alta");
  
  private final String descricao;

  NivelUrgencia(final String descricao) {
    this.descricao = descricao;
  }

  /**
   * Ordinal-based, so BAIXA, MEDIA and ALTA give 0, 1 and 2.
   */
  public int getOrdem() {
    return ordinal();
  }

  public String getDescricao() {
    return descricao;
  }

  /**
   * Builds a new list on each call, with no entry filtered out.
   */
  public static List<OpcaoParaSelect> getOpcoes() {
    final List<OpcaoParaSelect> opcoes = new ArrayList<>();

    for (final NivelUrgencia opcao : NivelUrgencia.values()) {
      opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
    }

    return opcoes;
  }

  public static List<NivelUrgencia> getSituacoesProcessoFinalizado() {
    final List<NivelUrgencia> situacoes = new ArrayList<>();
    situacoes.add(BAIXA);
    situacoes.add(MEDIA);
    situacoes.add(ALTA);
    return situacoes;
  }
}
