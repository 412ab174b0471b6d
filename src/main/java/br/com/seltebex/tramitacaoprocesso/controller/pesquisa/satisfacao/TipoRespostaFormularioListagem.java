/*
 * Listing response for survey answer types: rows in data, starting empty, plus totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class TipoRespostaFormularioListagem {

    private List<TipoRespostaPesquisaVO> data = new ArrayList<>();
    private Integer totalCount;

}
