/*
 * Enumerates the SSL and TLS choices: getOrdem exposes each constant's declaration position, and
 * getOpcoes turns each constant into an option that pairs its name with its description.
 */
package br.com.seltebex.tramitacaoprocesso.model.configuracao.email;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum ProtocoloSeguranca {
    SSL("SSL"),
    TLS("TLS");

    private final String descricao;

    ProtocoloSeguranca(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Depends on declaration order, so SSL is 0 and TLS is 1, and reordering the constants changes
     * these values.
     */
    public int getOrdem() {
        return this.ordinal();
    }

    public String getDescricao() {
        return descricao;
    }

    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();

        for (ProtocoloSeguranca opcao : values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }

        return opcoes;
    }
}
