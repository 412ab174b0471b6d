/*
 * Lombok data holder for a download: name, raw bytes and MIME type.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import lombok.Data;

@Data
public class DownloadVO {

	private String nome;

	private byte[] anexo;

	private String mimeArquivo;
}
