/*
 * Lists the notice kinds with display labels and turns them into select options.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TipoAviso {

    ALERTA("Alerta"), ERRO("ERRO"), SUCESSO("Sucesso");
    
    private final String descricao;

    TipoAviso(final String desc) {
        descricao = desc;
    }

    public String getDescricao() {
        return descricao;
    }
    
    /**
     * Builds one option per constant in declaration order, with the constant name as value and
     * descricao as label. For example, ALERTA gives (ALERTA, Alerta).
     */
    public static List<OpcaoParaSelect> getOpcoes(){
        final List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (final TipoAviso simNao : values()) {
            opcoes.add(new OpcaoParaSelect(simNao.name(), simNao.getDescricao()));
        }
        return opcoes;
    }
}
