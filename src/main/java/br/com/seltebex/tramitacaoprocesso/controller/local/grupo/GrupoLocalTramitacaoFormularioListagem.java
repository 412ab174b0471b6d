/*
 * Listing response for groups of routing locals: rows in data, starting empty, plus totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.grupo;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class GrupoLocalTramitacaoFormularioListagem {

    private List<GrupoLocalTramitacaoListagemVO> data = new ArrayList<>();
    private Integer totalCount;

}
