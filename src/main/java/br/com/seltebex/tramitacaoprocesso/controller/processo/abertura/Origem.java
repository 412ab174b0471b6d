/*
 * Origins of a process, listed as select options for the front end.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum Origem {

	SCP_LICITACAO("SCP_LICITACAO")
	;

    private String descricao;
    

    Origem(String nome) {
        this.descricao = nome;
    }

    /**
     * The ordinal, so the value changes if constants are reordered.
     */
    public int getOrdem() {
        return this.ordinal();
    };

    public String getDescricao() {
        return this.descricao;
    }

    /**
     * One option per constant, in declaration order, with the constant name as value and the
     * description as label.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (Origem opcao : Origem.values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }
        return opcoes;
    }


}
