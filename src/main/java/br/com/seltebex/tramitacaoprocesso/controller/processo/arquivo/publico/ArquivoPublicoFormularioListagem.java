/*
 * Holds a list of process query rows together with a separate total count, with accessors
 * generated by Lombok.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico;

import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ArquivoPublicoFormularioListagem {

    private List<ConsultaProcessoVO> data = new ArrayList<>();
    /**
     * Set apart from data, and nothing here keeps it equal to the size of the list.
     */
    private Integer totalCount;

}
