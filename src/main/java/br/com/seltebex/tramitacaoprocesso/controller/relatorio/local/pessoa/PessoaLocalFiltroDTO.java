/*
 * Lombok @Data holder pairing a list of select options with an optional Boolean flag.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.pessoa;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.List;

import lombok.Data;

@Data
public class PessoaLocalFiltroDTO {

    private List<OpcaoParaSelect> pessoas;
    private Boolean somenteComLocalVinculado;

}
