/*
 * Three situations offered when consulting processes, each with a display label. getOpcoes turns
 * every constant into an OpcaoParaSelect keyed by name(), in declaration order.
 * getSituacaoConsultaProcesso returns a new mutable list of all three in that same order.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum SituacaoConsultaProcesso {

    AGUARDANDO_LIBERACAO("Aguardando Liberação"),
    ANDAMENTO("Em Andamento"),
    CANCELADO("Cancelado - Inconsistente");

    private final String descricao;

    SituacaoConsultaProcesso(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Based on the ordinal, so reordering the constants changes it: AGUARDANDO_LIBERACAO is 0 and
     * CANCELADO is 2.
     */
    public int getOrdem() {
        return this.ordinal();
    }

    public String getDescricao() {
        return this.descricao;
    }

    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();

        for (final SituacaoConsultaProcesso opcao : values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }

        return opcoes;
    }

    public static List<SituacaoConsultaProcesso> getSituacaoConsultaProcesso() {
        List<SituacaoConsultaProcesso> situacaoProcesso = new ArrayList<>();

        situacaoProcesso.add(AGUARDANDO_LIBERACAO);
        situacaoProcesso.add(ANDAMENTO);
        situacaoProcesso.add(CANCELADO);

        return situacaoProcesso;
    }
}
