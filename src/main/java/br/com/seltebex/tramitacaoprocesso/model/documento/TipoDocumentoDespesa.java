/*
 * Enumerates the three expense document types, each with a display label, and exposes them as
 * select options in declaration order.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TipoDocumentoDespesa {

    EMPENHO("Empenho"),
    LIQUIDACAO("Liquidação"),
    PAGAMENTO("Pagamento");

    private final String descricao;

    TipoDocumentoDespesa(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Declaration position: EMPENHO = 0, LIQUIDACAO = 1, PAGAMENTO = 2. Adding or moving constants
     * shifts these values.
     */
    public int getOrdem() {
        return ordinal();
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns a fresh list each call, pairing each constant name, such as "LIQUIDACAO", with its
     * label, such as "Liquidação".
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        final List<OpcaoParaSelect> opcoes = new ArrayList<>();

        for (final TipoDocumentoDespesa opcao : TipoDocumentoDespesa.values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }

        return opcoes;
    }

}
