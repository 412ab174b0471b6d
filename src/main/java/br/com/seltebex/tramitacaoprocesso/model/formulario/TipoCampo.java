/*
 * Lists the field types a form question can use, each paired with a display label, and builds
 * select options from them.
 */
package br.com.seltebex.tramitacaoprocesso.model.formulario;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TipoCampo {

    TEXTBOX("Texto curto"),
    DROPDOWN("Lista suspensa"),
    CHECKBOX("Caixa de seleção"),
    RADIO("Multipla escolha"),
    TEXTAREA("Texto longo");

    private final String descricao;

    TipoCampo(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returns the declaration position, TEXTBOX 0 through TEXTAREA 4, so inserting or reordering
     * constants shifts these values.
     */
    public int getOrdem() {
        return this.ordinal();
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Builds one option per constant in declaration order, passing the constant's name and its
     * descricao.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (TipoCampo opcao : TipoCampo.values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }
        return opcoes;
    }

}
