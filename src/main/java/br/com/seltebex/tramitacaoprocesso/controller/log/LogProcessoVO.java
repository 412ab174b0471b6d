/*
 * Pairs a process id with the action to log for it, with Lombok accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.log;

import java.util.UUID;

import lombok.Data;

@Data
public class LogProcessoVO {

  private UUID idProcesso;
  private LogProcessoAcoes acao;

}
