/*
 * Pairs an occurrence code with a PDF held as a string.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import lombok.Data;

@Data
public class ConsultaFichaDocumentoVO {
	private Integer codOcorrencia;
	private String pdf;
}
