/*
 * Holds the form state of the process record listing: process, occurrence and attached-process
 * identifiers, a code, the record's documents and one page of entry results, with Lombok
 * generating the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.utils.front.paginacao.Pagina;
import lombok.Data;

import java.util.List;

@Data
public class ConsultaProcessoFormularioListagemFicha {

	private String idProcesso;

	private String idOcorrencia;

	private String idprocessoanexo;

	private Integer codigo;

	List<ConsultaFichaDocumentoVO> documentos;

	private Pagina<ConsultaProcessoVO> paginaEntradas;

}
