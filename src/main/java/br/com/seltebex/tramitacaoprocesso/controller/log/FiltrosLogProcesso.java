/*
 * Carries the filter values that LogControlador passes unchanged to the log DAO queries for
 * listing and printing, with accessors generated by Lombok.
 */
package br.com.seltebex.tramitacaoprocesso.controller.log;

import java.util.Date;
import java.util.UUID;

import lombok.Data;

@Data
public class FiltrosLogProcesso {

  private Integer numProcesso;
  private UUID idUsuario;
  private LogProcessoAcoes acao;
  private Date dataInicio;
  private Date dataFinal;
  private Integer exercicio;

}
