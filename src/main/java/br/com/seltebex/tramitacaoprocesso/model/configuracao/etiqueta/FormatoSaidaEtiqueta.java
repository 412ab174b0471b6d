/*
 * Lists the PDF and ZPL output formats for labels; getOpcoes turns every constant, in declaration
 * order, into an option made of its name and its description.
 */
package br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum FormatoSaidaEtiqueta {
    PDF("PDF"),
    ZPL("ZPL");

    private final String descricao;

    FormatoSaidaEtiqueta(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();

        for (FormatoSaidaEtiqueta opcao : values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }

        return opcoes;
    }
}
