/*
 * Pairs a list of external process type rows with a total count that is set on its own. Lombok
 * generates the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class TipoProcessoExternoFormularioListagem {

    private List<TipoProcessoExternoListagemVO> data = new ArrayList<>();
    private Integer totalCount;

}
