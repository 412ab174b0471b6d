/*
 * Groups batch signature data: a login flag, url, certificate, note and rejection reason, together
 * with a signer list. Lombok generates the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.documento;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class DocumentoAssinaturaLoteVO {

    private Boolean assinaturaLogin;

    private String url;

    private String certificado;

    private String observacao;

    private String motivoAssinaturaRejeitada;

    /**
     * Starts as an empty list, so callers can add signers without a null check.
     */
    private List<DocumentoAssinanteVO> assinantes = new ArrayList<>();
}
