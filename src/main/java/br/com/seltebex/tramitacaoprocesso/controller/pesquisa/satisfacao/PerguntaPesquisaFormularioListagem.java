/*
 * Listing response for satisfaction survey questions: rows in data, starting empty, plus
 * totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class PerguntaPesquisaFormularioListagem {

    private List<PerguntaPesquisaVO> data = new ArrayList<>();
    private Integer totalCount;

}
