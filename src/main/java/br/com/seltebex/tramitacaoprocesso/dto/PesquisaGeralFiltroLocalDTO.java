/*
 * Carries the tramitation location ids, process situations and general-search flag from a
 * PesquisaGeralFiltroDTO; from() reads those three getters and passes the results straight into
 * the record.
 */
package br.com.seltebex.tramitacaoprocesso.dto;

import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;

import java.util.List;
import java.util.UUID;

public record PesquisaGeralFiltroLocalDTO(
        List<UUID> idsLocalTramitacao,
        List<SituacaoProcesso> situacoes,
        boolean pesquisaGeral) {

    public static PesquisaGeralFiltroLocalDTO from(PesquisaGeralFiltroDTO filtros) {
        return new PesquisaGeralFiltroLocalDTO(
                filtros.getIdsLocalTramitacao(),
                filtros.getSituacoes(),
                filtros.isPesquisaGeral());
    }

}
