/*
 * Lists the kinds of table that can be shared, each with a display label, and turns them into
 * select options for the front end.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TabelasCompartilhadas {
    
    PESSOA("PESSOA"),
    LOCAL("LOCAL"),
    LOCAL_TRAMITACAO("LOCAL TRAMITAÇÃO"),
    TIPO_FLUXO_PROCESSO("TIPO E FLUXO DO PROCESSO"),
    TIPO_ARQUIVO("TIPO DE ARQUIVO"),
    TIPO_PROCESSO_EXTERNO("TIPO DE PROCESSO EXTERNO"),
    MODELO_DOCUMENTO("MODELO DE DOCUMENTO"),
    PROCESSO("PROCESSO"),
    PERGUNTA_PESQUISA("PERGUNTA PESQUISA"),
    PARAMETRO("PARAMETRO"),
    CONFIG_EMAIL("CONFIG_EMAIL"),
    CONFIG_ETIQUETA("CONFIG_ETIQUETA"),
    MODELO_FORMULARIO("MODELO DE FORMULARIO"),
    MESA_VIRTUAL_GAVETA("MESA VIRTUAL GAVETA"),
    DOCUMENTO("DOCUMENTO"),
    GRUPO_ASSINANTE("GRUPO ASSINANTE"),
    ANEXO_DOC_ANTERIOR("ANEXO DOC ANTERIOR");

    private final String descricao;

    private TabelasCompartilhadas(String desc) {
        this.descricao = desc;
    }

    public String getDescricao() {
        return this.descricao;
    }
    
    /**
     * Builds a new list on each call in declaration order, using the constant name as the option
     * value and descricao as its label, so renaming a constant changes the value the front end
     * receives while editing a label does not.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (TabelasCompartilhadas tabela : TabelasCompartilhadas.values()) {
            opcoes.add(new OpcaoParaSelect(tabela.name(), tabela.getDescricao()));
        }
        return opcoes;
    }
}
