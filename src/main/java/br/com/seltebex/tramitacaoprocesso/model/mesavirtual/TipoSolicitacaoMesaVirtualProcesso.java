/*
 * Enumerates the kinds of process lists the virtual desk can be asked for, each paired with a
 * Portuguese label shown to users.
 */
package br.com.seltebex.tramitacaoprocesso.model.mesavirtual;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TipoSolicitacaoMesaVirtualProcesso {

    PROCESSOS_PENDENTES("Processos pendentes"),
    PROCESSOS_ABERTO_LOCAL("Processos abertos no local"),
    MEUS_PROCESSOS_ABERTOS("Meus processos abertos"),
    PROCESSOS_AGUARDANDO_LIBERACAO("Processos aguardando liberação web"),
    PROCESSOS_AGUARDANDO_ALTERACAO_CADASTRAL("Processos Aguardando Alteração cadastral");

    private final String descricao;

    TipoSolicitacaoMesaVirtualProcesso(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Order is the declaration index, from PROCESSOS_PENDENTES at 0 to
     * PROCESSOS_AGUARDANDO_ALTERACAO_CADASTRAL at 4. Inserting a constant shifts every later
     * value.
     */
    public int getOrdem() {
        return ordinal();
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Builds one option per constant in declaration order, using name() as the value so it can be
     * mapped back with valueOf.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (TipoSolicitacaoMesaVirtualProcesso opcao : TipoSolicitacaoMesaVirtualProcesso.values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }
        return opcoes;
    }
}
