/*
 * Turns the skip/take offset paging used by the grid into a 1-based page number.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;

import java.util.Optional;

public interface DXPaginaNumero {

    Integer getSkip();
    Integer getTake();

    default Integer getNumeroPaginaAtual() {
        Integer skip = Optional.ofNullable(getSkip()).orElse(0);
        Integer take = Optional.ofNullable(getTake()).orElse(VariavelSistema.LINHAS_DA_TABELAS);
        // A missing skip counts as 0 and a missing take uses the system row count; with skip 40
        // and take 20, integer division gives page 3.
        return skip / take + 1;
    }

}
