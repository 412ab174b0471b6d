/*
 * Lombok-generated value object holding a single report string, relatorio.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

import lombok.Data;

@Data
public class RelatorioPdfVO {
   private String relatorio;
}
