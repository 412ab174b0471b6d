/*
 * Listing response for people: rows in data, starting empty, plus totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class PessoaFormularioListagem {

    private List<PessoaListagemVO> data = new ArrayList<>();
    private Integer totalCount;

}
