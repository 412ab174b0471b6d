/*
 * Carries a list of process query rows, a total count and a messages object. Lombok generates the
 * accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ConsultaProcessoFormularioListagem {

    private List<ConsultaProcessoVO> data = new ArrayList<>();
    private Integer totalCount;
    /**
     * Starts as a new instance, so getEsMensagens() on a fresh object is never null unless a
     * setter replaces it.
     */
    private EsMensagens esMensagens = new EsMensagens();

}
