/*
 * Response for a document listing: rows in data, a totalCount, and esMensagens for result
 * messages; only totalCount starts null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class DocumentoFormularioListagem {

    private List<DocumentoVO> data = new ArrayList<>();
    private Integer totalCount;
    private EsMensagens esMensagens = new EsMensagens();

}
