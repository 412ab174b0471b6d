package br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExercicioVO {
  private String uuid;
  private Integer exercicio;
  private String nome;
  private String valor;

  /**
   * Fills the display pair kept in the session: the year as name and as value.
   */
  public void setNomeValor() {
    this.nome = String.valueOf(this.exercicio);
    this.valor = String.valueOf(this.exercicio);
  }
}
