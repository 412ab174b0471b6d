/*
 * Holds an entity's identifier, name and owning client identifier, read from JSON. Fields it
 * doesn't declare are ignored.
 */
package br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntidadeVO {
  private String uuid;
  private String nome;
  private String clienteUuid;
}
