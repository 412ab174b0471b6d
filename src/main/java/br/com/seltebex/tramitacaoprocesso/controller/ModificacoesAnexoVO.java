/*
 * Lombok holder pairing an attachment's bytes with its authenticity and pagination data.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import lombok.Data;

@Data
public class ModificacoesAnexoVO {

	private byte[] anexo;

	private AutenticidadeAnexoVO autenticidade;

	private PaginacaoAnexoVO paginacao;
}
