/*
 * Carries a flow type name, a version number and a step name, filled in one call through the
 * all-arguments constructor.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class VinculoLocalTramitacaoVO {

  private String tipoFluxo;
  private Integer versao;
  private String etapa;
}
