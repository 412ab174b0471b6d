/*
 * Lombok holder for attachment paging: a starting value and a page total.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import lombok.Data;

@Data
public class PaginacaoAnexoVO {
	
	private Integer inicio;
	
	private Integer totalPaginas;

}
