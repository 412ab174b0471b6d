/*
 * Holds a client id and a start and end date for public archive searches.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico;

import java.util.Date;
import java.util.UUID;

import lombok.Data;

@Data
public class PesquisaArquivoPublico {

  private UUID idCliente;
  private Date dataInicio;
  private Date dataFinal;

}
