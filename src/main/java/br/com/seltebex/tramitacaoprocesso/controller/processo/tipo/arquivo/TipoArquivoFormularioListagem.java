/*
 * Pairs a list of file type rows with a total count that is set on its own. Lombok generates the
 * accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class TipoArquivoFormularioListagem {

    private List<TipoArquivoListagemVO> data = new ArrayList<>();
    private Integer totalCount;

}
