/*
 * Two anexo orderings, CONSOLIDADO and AGRUPADO, each with a display label; Lombok generates the
 * constructor and getDescricao.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum OrdenacaoAnexosFicha {

  CONSOLIDADO("Consolidado"),
  AGRUPADO("Agrupado");
  
  @Getter
  private final String descricao;

}
