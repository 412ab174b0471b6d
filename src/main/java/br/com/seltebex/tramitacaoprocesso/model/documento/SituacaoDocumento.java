/*
 * Lists the states a document can be in, each with a Portuguese display label, and turns them into
 * selectable options for the front end.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum SituacaoDocumento {
    ABERTO("Em aberto"),
    ENCAMINHADO_ASSINATURA("Encaminhado para assinatura"),
    PENDENTE_ASSINATURA("Pendente de assinatura"),
    CONCLUIDO("Concluído"),
    ARQUIVADO("Arquivado"),
    CANCELADO("Cancelado");

    private final String descricao;

    SituacaoDocumento(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returns the declaration position, from ABERTO = 0 to CANCELADO = 5, so inserting or
     * reordering constants changes these numbers.
     */
    public int getOrdem() {
        return ordinal();
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Builds a new list on each call, in declaration order, pairing each constant's name with its
     * description.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (SituacaoDocumento opcao : values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }
        return opcoes;
    }
}
