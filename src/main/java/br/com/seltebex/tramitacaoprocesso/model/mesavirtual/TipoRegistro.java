/*
 * Enumerates the record kinds a virtual-desk listing can be filtered by, each with a display
 * label. getOpcoes turns them into select options whose value is the constant name.
 */
package br.com.seltebex.tramitacaoprocesso.model.mesavirtual;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TipoRegistro {
    PROCESSO("Processo"),
    DOCUMENTO("Documento"),
    TODOS("Todos");

    private final String descricao;

    TipoRegistro(String descricao) {
        this.descricao = descricao;
    }

    public int getOrdem() {
        return ordinal();
    }

    public String getDescricao() {
        return descricao;
    }

    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (TipoRegistro opcao : TipoRegistro.values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }
        return opcoes;
    }
}
