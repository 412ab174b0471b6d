/*
 * Collects per-user and all-location process counts plus pending-document counts, with getters
 * that add each pair into a total.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import lombok.Data;

@Data
public class RetornoNotificacaoProcessoVO {
    /**
     * Every count starts at -1 rather than null, so the summing getters can unbox safely unless a
     * setter stores null; a pair left unset sums to -2.
     */
    private Long meusProcessosEmDia = -1L;
    private Long meusProcessosAtrasados = -1L;

    private Long processosEmDiaTodosLocais = -1L;
    private Long processosAtrasadosTodosLocais = -1L;

    private Long meuDocumentosPendentes = -1L;
    private Long documentosCriadosPendentes = -1L;
    private Long total = -1L;

    public Long getTotalMeusProcessos() {
        return meusProcessosAtrasados + meusProcessosEmDia;
    }

    public Long getTotalProcessosTodosLocais() {
        return processosEmDiaTodosLocais + processosAtrasadosTodosLocais;
    }

    public Long getTotalProcessos() {
        return getTotalProcessosTodosLocais();
    }

    public Long getTotalDocumentos() {
        return meuDocumentosPendentes + documentosCriadosPendentes;
    }
}
