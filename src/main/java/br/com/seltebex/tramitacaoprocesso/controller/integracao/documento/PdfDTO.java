/*
 * Lombok @Data type with no fields, so only equals, hashCode and toString are generated.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.documento;

import lombok.Data;

@Data
public class PdfDTO {
}
