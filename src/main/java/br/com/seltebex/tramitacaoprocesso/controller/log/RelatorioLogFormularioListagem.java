/*
 * Listing response for log report rows: data, starting empty, plus totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.log;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class RelatorioLogFormularioListagem {

    private List<RelatorioLogVO> data = new ArrayList<>();
    private Integer totalCount;

}
