/*
 * A code and name pair read from JSON. Unknown properties are ignored, so extra fields in the
 * response don't fail deserialization.
 */
package br.com.seltebex.tramitacaoprocesso.controller.webplano.parametro;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParametroConfigTelaVO {
  private Integer codigo;
  private String nome;
}
