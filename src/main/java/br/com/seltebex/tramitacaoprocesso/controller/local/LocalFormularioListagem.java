/*
 * Listing response for locals: rows in data, starting empty, plus totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class LocalFormularioListagem {

    private List<LocalListagemVO> data = new ArrayList<>();
    private Integer totalCount;

}
