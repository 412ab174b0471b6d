/*
 * Pairs a list of process flow type rows with a total count that is set on its own. Lombok
 * generates the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class TipoFluxoProcessoFormularioListagem {

    private List<TipoFluxoProcessoListagemVO> data = new ArrayList<>();
    private Integer totalCount;

}
