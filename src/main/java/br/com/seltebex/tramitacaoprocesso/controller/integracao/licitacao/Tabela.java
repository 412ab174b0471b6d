/*
 * Source tables a file to merge can come from; the controller's switch picks the DAO lookup by
 * constant.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.licitacao;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum Tabela {

    SCP55_LICITACAOANEXO("SCP55_LICITACAOANEXO"),
    SCP55_CONTRATOANEXO( "SCP55_CONTRATOANEXO"),
    SCP55_CONTRATOATOANEXO ("SCP55_CONTRATOATOANEXO");



    private final String descricao;

    Tabela(String desc) {
        this.descricao = desc;
    }

    public String getDescricao() {
        return this.descricao;
    }


    /**
     * Builds a new list of options in declaration order, each pairing the constant's name with its
     * descricao, which holds the same text.
     */
    public static List<OpcaoParaSelect> getOpcoes(){
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (Tabela tabela: Tabela.values()) {
            opcoes.add(new OpcaoParaSelect(tabela.name(),tabela.getDescricao()));
        }
        return opcoes;
    }

}
