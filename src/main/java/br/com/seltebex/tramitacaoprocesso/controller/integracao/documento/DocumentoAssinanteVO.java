/*
 * Flattens a DocumentoAssinaturaModel signer record into a plain value object of ids, names, flags
 * and timestamps. Lombok generates the accessors, equals, hashCode and toString. The mapping
 * constructor copies the ids of related records and works out the signed flag.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.documento;

import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.UUID;

@Data
@NoArgsConstructor
public class DocumentoAssinanteVO {

    private UUID idDocumentoAssinatura;

    private UUID idDocumento;

    private UUID idPessoa;

    private String nome;

    private UUID idGrupoAssinante;

    private String nomeGrupoAssinante;

    private Boolean assinado;

    private Boolean obrigatorio;

    private Timestamp dataVisualizado;

    private Timestamp dataAssinatura;

    private Boolean assinaturaRejeitada;

    private String motivoAssinaturaRejeitada;

    private Integer matricula;

    private Integer fase;

    /**
     * Each related record is read through a null check, so a record with no document, person or
     * signer group gives null ids instead of a NullPointerException. nome, matricula and fase are
     * not filled here and stay null.
     */
    public DocumentoAssinanteVO(DocumentoAssinaturaModel documentoAssinatura) {
        this.idDocumentoAssinatura = documentoAssinatura.getIdDocumentoAssinatura();
        this.idDocumento = documentoAssinatura.getDocumento() != null ? documentoAssinatura.getDocumento().getIdDocumento() : null;
        this.idPessoa = documentoAssinatura.getPessoa() != null ? documentoAssinatura.getPessoa().getIdPessoa() : null;
        this.idGrupoAssinante = documentoAssinatura.getGrupoAssinante() != null ? documentoAssinatura.getGrupoAssinante().getIdGrupoAssinante() : null;
        this.nomeGrupoAssinante = documentoAssinatura.getGrupoAssinante() != null ? documentoAssinatura.getGrupoAssinante().getNome() : null;
        // The signed flag comes from whether a signed-attachment hash exists, not from a stored
        // value. A record with a hash but no dataAssinatura still reports true.
        this.assinado = documentoAssinatura.getHashAnexoAssinado() != null;
        this.dataVisualizado = documentoAssinatura.getDataVisualizado();
        this.dataAssinatura = documentoAssinatura.getDataAssinatura();
        this.obrigatorio = documentoAssinatura.getObrigatorio();
        this.assinaturaRejeitada = documentoAssinatura.getAssinaturaRejeitada();
        this.motivoAssinaturaRejeitada = documentoAssinatura.getMotivoassinaturaRejeitada();
    }

}
