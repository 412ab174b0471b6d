/*
 * Names per-user option flags by a descriptor string and turns them into select options, one per
 * constant in declaration order.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum FlagDescricao {
    SOMARTODASPENDENCIAS("somarTodasPendencias"),
    ENVIAREMAILPENDENCIAS("enviarEmailPendencias");

    private final String descricao;

    FlagDescricao(String desc) {
        this.descricao = desc;
    }

    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Each option pairs the constant's name with its descriptor, for example ENVIAREMAILPENDENCIAS
     * with enviarEmailPendencias, so a new constant appears in the list with no further change.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();

        for (FlagDescricao flagDescricao : FlagDescricao.values()) {
            opcoes.add(new OpcaoParaSelect(flagDescricao.name(), flagDescricao.getDescricao()));
        }
        return opcoes;
    }
}
