/*
 * Flattens a DocumentoAssinaturaModel record into one signer's view of a document: the document,
 * person and group ids, the signed, qualified and rejected flags, dates and email. Lombok supplies
 * the accessors and a no-argument constructor, and the mapping constructor leaves the email
 * subject, body and entity name null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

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

  private String email;

  private String assuntoEmail;

  private String corpoEmail;

  private String nomeEntidade;

  private Boolean externo;

  private Boolean qualificada;

  public DocumentoAssinanteVO(DocumentoAssinaturaModel documentoAssinatura) {
    this.idDocumentoAssinatura = documentoAssinatura.getIdDocumentoAssinatura();
    // The linked document, person and group may be absent, and each such id then becomes null
    // instead of throwing.
    this.idDocumento = documentoAssinatura.getDocumento() != null ? documentoAssinatura.getDocumento().getIdDocumento() : null;
    this.idPessoa = documentoAssinatura.getPessoa() != null ? documentoAssinatura.getPessoa().getIdPessoa() : null;
    this.idGrupoAssinante = documentoAssinatura.getGrupoAssinante() != null ? documentoAssinatura.getGrupoAssinante().getIdGrupoAssinante() : null;
    this.nomeGrupoAssinante = documentoAssinatura.getGrupoAssinante() != null ? documentoAssinatura.getGrupoAssinante().getNome() : null;
    // A row counts as signed when a signed-attachment hash exists, and the signer's name is copied
    // only then, so an unsigned row keeps nome null.
    this.assinado = documentoAssinatura.getHashAnexoAssinado() != null;
    if (assinado) {
      this.nome = documentoAssinatura.getAssinante();
    }
    // Qualified depends only on a signature value being present, separately from the hash check
    // above.
    this.qualificada = documentoAssinatura.getAssinatura() != null;
    this.dataVisualizado = documentoAssinatura.getDataVisualizado();
    this.dataAssinatura = documentoAssinatura.getDataAssinatura();
    this.obrigatorio = documentoAssinatura.getObrigatorio();
    this.assinaturaRejeitada = documentoAssinatura.getAssinaturaRejeitada();
    this.motivoAssinaturaRejeitada = documentoAssinatura.getMotivoassinaturaRejeitada();
    this.email = documentoAssinatura.getEmail();
    // Null when no person is linked; otherwise a missing externo flag becomes false, so a linked
    // person always yields true or false.
    this.externo = documentoAssinatura.getPessoa() != null ? documentoAssinatura.getPessoa().getExterno() != null ? documentoAssinatura.getPessoa().getExterno() : false : null;
  }
}
