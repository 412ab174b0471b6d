/*
 * Converts between the persisted model and the screen's string fields. Times become text on the
 * way out and are parsed back on the way in. Blank text becomes null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.adicional.tela.web;

import br.com.seltebex.tramitacaoprocesso.model.adicional.tela.web.AdicionalTelaWebModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalTime;
import java.util.UUID;

@Data
@NoArgsConstructor
public class AdicionalTelaWebVO {

  private UUID id;

  private String descricao;

  private String endereco;

  private String horarioInicial;

  private String horarioFinal;

  public AdicionalTelaWebVO(AdicionalTelaWebModel adicionalTelaWeb) {
    this.id = adicionalTelaWeb.getIdAdicionalTelaWeb();
    this.descricao = adicionalTelaWeb.getDescricao();
    this.endereco = adicionalTelaWeb.getEndereco();
    this.horarioInicial = getHorario(adicionalTelaWeb.getHorarioInicial());
    this.horarioFinal = getHorario(adicionalTelaWeb.getHorarioFinal());
  }

  public AdicionalTelaWebModel popularAdicionalTelaWebModelAtravesDoFormulario(
      AdicionalTelaWebModel adicionalTelaWeb) {

    adicionalTelaWeb.setDescricao(getValor(descricao));
    adicionalTelaWeb.setEndereco(getValor(endereco));
    adicionalTelaWeb.setHorarioInicial(getHorario(horarioInicial));
    adicionalTelaWeb.setHorarioFinal(getHorario(horarioFinal));

    return adicionalTelaWeb;
  }

  /**
   * For example, "   " is stored as null rather than as spaces.
   */
  private String getValor(String valor) {
    return valor == null || valor.isBlank() ? null : valor;
  }

  private String getHorario(LocalTime valor) {
    return valor != null ? valor.toString() : null;
  }

  // Expects the "HH:mm" format
  private LocalTime getHorario(String valor) {
    // "08:30" has length 5, so "08" and "30" give 08:30. "8:30" gives null, non-digits throw
    // NumberFormatException and "25:00" throws DateTimeException.
    return valor != null && valor.length() == 5
        ? LocalTime.of(Integer.valueOf(valor.substring(0, 2)), Integer.valueOf(valor.substring(3, 5)))
        : null;
  }

}
