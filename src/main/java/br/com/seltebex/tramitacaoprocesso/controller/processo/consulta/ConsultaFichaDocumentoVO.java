package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

/**
 * Objeto que contem o documento em pdf de uma ocorrencia.
 */
@lombok.Data
public class ConsultaFichaDocumentoVO {

	/**
	 * Conteudo do PDF.
	 */
	private String pdf;

	/**
	 * Codigo da ocorrencia a qual o documento pertence.
	 */
	private Integer codOcorrencia;
}
