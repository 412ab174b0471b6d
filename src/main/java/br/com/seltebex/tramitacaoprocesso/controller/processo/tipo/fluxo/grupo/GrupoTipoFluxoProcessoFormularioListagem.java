/*
 * Pairs a list of flow type group rows with a total count that is set on its own. Lombok generates
 * the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class GrupoTipoFluxoProcessoFormularioListagem {

    private List<GrupoTipoFluxoProcessoListagemVO> data = new ArrayList<>();
    private Integer totalCount;

}
