/*
 * Eight situations an occurrence can be in, each with a display label. Static helpers build select
 * options and the subset counted as finished.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum SituacaoOcorrencia {

    AGUARDANDO("Aguardando"),
    CANCELADO("Cancelado"),
    EXCLUIDO("Excluído"),
    CONCLUIDO("Concluído"),
    ENCAMINHADO("Encaminhado"),
    SUSPENSO("Suspenso"),
    ARQUIVO_PUBLICO("Arquivo público"),
    RETORNO_ARQUIVO_PUBLICO("Retorno arquivo público");

    private final String descricao;

    SituacaoOcorrencia(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Ordinal-based: AGUARDANDO is 0 and RETORNO_ARQUIVO_PUBLICO is 7, and inserting a constant
     * shifts every later value.
     */
    public int getOrdem() {
        return this.ordinal();
    }

    public String getDescricao() {
        return this.descricao;
    }

    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();

        for (final SituacaoOcorrencia opcao : values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }

        return opcoes;
    }

    /**
     * Finished means CANCELADO, CONCLUIDO or SUSPENSO; EXCLUIDO, ARQUIVO_PUBLICO and the others
     * are left out. Each call builds a new mutable list.
     */
    public static List<SituacaoOcorrencia> getSituacoesProcessoFinalizado() {
        List<SituacaoOcorrencia> situacoesProcesso = new ArrayList<>();

        situacoesProcesso.add(CANCELADO);
        situacoesProcesso.add(CONCLUIDO);
        situacoesProcesso.add(SUSPENSO);

        return situacoesProcesso;
    }
}
