/*
 * Holds the search filters for processing locations: location and location-group text terms plus
 * an active flag.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class PesquisaLocalTramitacao {

  private String localDeTramitacao;
  private String grupoDeLocal;
  private SimNao ativo;

}
