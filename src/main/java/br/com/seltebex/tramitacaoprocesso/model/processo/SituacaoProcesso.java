/*
 * Ten process situations with labels, plus static helpers that return different subsets. These are
 * general select options, finished situations, and the situations allowed for tramitação in two
 * forms. Every helper builds a new mutable list on each call, so a caller can change it without
 * affecting others.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum SituacaoProcesso {
    AGUARDANDO_LIBERACAO("Aguardando liberação"),
    LIBERACAO_CANCELADA("Liberação cancelada"),
    AGUARDANDO("Aguardando"),
    CANCELADO("Cancelado"),
    EXCLUIDO("Excluído"),
    CONCLUIDO("Concluído"),
    ENCAMINHADO("Encaminhado (em andamento)"),
    SUSPENSO("Suspenso"),
    ARQUIVO_PUBLICO("Arquivo público"),
    RETORNO_ARQUIVO_PUBLICO("Retorno arquivo público");

    private final String descricao;

    SituacaoProcesso(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Ordinal-based rather than taken from the filtered lists, so AGUARDANDO is 2 because the two
     * liberação constants come first.
     */
    public int getOrdem() {
        return this.ordinal();
    }

    public String getDescricao() {
        return this.descricao;
    }

    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();

        for (final SituacaoProcesso opcao : values()) {
            // Leaves out AGUARDANDO_LIBERACAO and LIBERACAO_CANCELADA, so 8 of the 10 constants
            // are offered, starting at AGUARDANDO.
            if (!(opcao.equals(AGUARDANDO_LIBERACAO) || opcao.equals(LIBERACAO_CANCELADA))) {
                opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
            }
        }

        return opcoes;
    }

    public static List<SituacaoProcesso> getSituacoesProcessoFinalizado() {
        List<SituacaoProcesso> situacoesProcesso = new ArrayList<>();

        situacoesProcesso.add(CANCELADO);
        situacoesProcesso.add(CONCLUIDO);
        situacoesProcesso.add(SUSPENSO);

        return situacoesProcesso;
    }

    /**
     * Holds the same three situations as getOpcoesTramitacao but in a different order, with
     * RETORNO_ARQUIVO_PUBLICO first. Changing one list needs the matching change in the other to
     * keep them in step.
     */
    public static List<SituacaoProcesso> getSituacoesValidasParaTramitacao() {
        List<SituacaoProcesso> situacoes = new ArrayList<>();

        situacoes.add(RETORNO_ARQUIVO_PUBLICO);
        situacoes.add(AGUARDANDO);
        situacoes.add(ENCAMINHADO);

        return situacoes;
    }

    public static List<OpcaoParaSelect> getOpcoesTramitacao() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();

        opcoes.add(new OpcaoParaSelect(AGUARDANDO.name(),                   AGUARDANDO.getDescricao()));
        opcoes.add(new OpcaoParaSelect(ENCAMINHADO.name(),                  ENCAMINHADO.getDescricao()));
        opcoes.add(new OpcaoParaSelect(RETORNO_ARQUIVO_PUBLICO.name(),      RETORNO_ARQUIVO_PUBLICO.getDescricao()));

        return opcoes;
    }

}
