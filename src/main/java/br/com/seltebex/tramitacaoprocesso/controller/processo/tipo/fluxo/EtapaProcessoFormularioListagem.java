/*
 * Pairs a list of process step rows with a total count that is set on its own. Lombok generates
 * the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class EtapaProcessoFormularioListagem {

    private List<EtapaProcessoVO> data = new ArrayList<>();
    private Integer totalCount;

}
