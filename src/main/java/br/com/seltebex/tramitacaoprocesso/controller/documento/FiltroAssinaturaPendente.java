package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;

import org.apache.commons.lang.StringUtils;

/**
 * Regras puras de filtragem de assinaturas pendentes de um documento.
 */
public final class FiltroAssinaturaPendente {

    /**
     * Uma assinatura fica fora da lista de pendentes quando ja foi assinada
     * (tem hash) ou quando foi rejeitada, salvo se obrigatoria e sem motivo
     * de rejeicao informado.
     */
    public static boolean filtrarPendentes(DocumentoAssinaturaModel docAssinaturaModel) {
        // Pending only when both conditions hold.
        return aindaNaoAssinou(docAssinaturaModel) && aindaNaoRejeitou(docAssinaturaModel);
    }

    private static boolean aindaNaoAssinou(DocumentoAssinaturaModel docAssinaturaModel) {
        return docAssinaturaModel.getHashAnexoAssinado() == null;
    }

    private static boolean aindaNaoRejeitou(DocumentoAssinaturaModel docAssinaturaModel) {
        // && binds tighter than ||. A null rejection flag is not FALSE, so such a record stays
        // pending only if it is mandatory with an empty reason. isEmpty accepts null or "" but not
        // whitespace.
        return Boolean.FALSE.equals(docAssinaturaModel.getAssinaturaRejeitada())
                || docAssinaturaModel.getObrigatorio() && StringUtils.isEmpty(docAssinaturaModel.getMotivoassinaturaRejeitada());
    }
}
