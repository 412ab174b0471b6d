/*
 * Listing response for processes: rows in data, totalCount, and esMensagens for result messages;
 * only totalCount starts null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ProcessoFormularioListagem {

    private List<ProcessoListagemVO> data = new ArrayList<>();
    private Integer totalCount;
    private EsMensagens esMensagens = new EsMensagens();

}
