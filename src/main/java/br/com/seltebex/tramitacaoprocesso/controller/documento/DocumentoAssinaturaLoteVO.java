/*
 * Lombok @Data bean carrying one batch signing request. It holds flags for the kind of signature,
 * certificate data, notes and justifications, and signer names. The document and signer lists
 * start empty, so callers can add to them without null checks.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DocumentoAssinaturaLoteVO {
    private Boolean assinaturaLogin;
    private Boolean assinaturaAvancada;
    private Boolean identificacaoPorCertificado;
    private String url;
    private String certificado;
    private String cadeiaCertificados;
    private String observacao;
    private String motivoAssinaturaRejeitada;
    private String nomeAssinanteExterno;
    private Boolean confirmado;
    private String justificativaExclusao;
    private String justificativaCancelamento;
    private List<DocumentoVO> documentos = new ArrayList<>();
    private List<DocumentoAssinanteVO> assinantes = new ArrayList<>();
    private String nomeAssinanteQualificado;
    private String codigoValidacaoAssinante;
}
