/*
 * Carries grid query input: JSON sort and filter, skip/take, person codes and a linked-location
 * flag. It renders this input two ways: toParams hands the raw JSON text to ParamsPaginacaoVO,
 * while the two getters convert it into query fragments.
 */
package br.com.seltebex.tramitacaoprocesso.dto.localtramitacao.pessoa;

import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.DXPaginaNumero;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoVO;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class PessoaLocalConsultaDTO implements DXPaginaNumero {

    private JsonNode sort;
    private JsonNode filter;
    private Integer skip;
    private Integer take;
    private List<Integer> codigos;
    private Boolean somenteComLocalVinculado;

    /**
     * A null sort or filter stays null here, unlike the getters below, which substitute default
     * text.
     */
    public ParamsPaginacaoVO toParams() {
        return new ParamsPaginacaoVO(skip, take,
                sort == null ? null : sort.toString(),
                filter == null ? null : filter.toString());
    }

    public String getSortAsString() {
        // Serializes the sort node to JSON text before conversion. With no sort it returns an
        // empty string, which adds nothing when appended.
        return Optional.ofNullable(sort)
                .map(JsonNode::toString)
                .map(TramitacaoProcessoSortConverter::convert)
                .orElse("");
    }

    // Sem filtro informado, restringe a pessoas que podem tramitar
    public String getFilterAsString() {
        // The default text begins with " AND ", so it only reads correctly when appended after an
        // existing condition.
        return Optional.ofNullable(filter)
                .map(JsonNode::toString)
                .map(TramitacaoProcessoFilterConverter::convert)
                .orElse(" AND pessoa.tramitar = 'S'");
    }
}
