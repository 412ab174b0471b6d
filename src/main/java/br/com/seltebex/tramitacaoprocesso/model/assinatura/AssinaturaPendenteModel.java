/*
 * JPA entity for the ASSINATURAPENDENTE table, holding a signature between steps. It stores the
 * partial PDF file name, the signed attributes and holder certificate as large binary objects, the
 * signing time, an optional chain as base64 text, and creation and completion timestamps. The id
 * and dataCriacao are set when the object is constructed. dataConclusao stays null while the
 * signature is pending, which is what AssinaturaPendenteDAO filters on.
 */
package br.com.seltebex.tramitacaoprocesso.model.assinatura;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;
import java.util.UUID;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "ASSINATURAPENDENTE")
public class AssinaturaPendenteModel {
    /**
     * Given a random UUID in the field initializer rather than by a generator, so an unsaved
     * instance already has an id; AssinaturaPendenteDAO.gravar queries by this id to decide
     * between insert and update.
     */
    @Id
    @Column(name = "IDASSINATURAPENDENTE")
    @Type(type = "uuid-char")
    private UUID idAssinaturaPendente = UUID.randomUUID();

    @Column(name = "IDDOCUMENTOASSINATURA")
    @Type(type = "uuid-char")
    private UUID idDocumentoAssinatura;

    /**
     * Required, up to 100 characters; expirarAnterioresA collects this name so the partial file
     * can be deleted.
     */
    @Column(name = "NOMEARQPDFPARCIAL", length = 100, nullable = false)
    private String nomeArqPdfParcial;

    @Lob
    @Column(name = "SIGNEDATTRS", nullable = false)
    private byte[] signedAttrs;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "SIGNINGTIME", nullable = false)
    private Date signingTime;

    @Lob
    @Column(name = "CERTIFICADOTITULAR", nullable = false)
    private byte[] certificadoTitular;

    @Type(type = "text")
    @Column(name = "CADEIABASE64")
    private String cadeiaBase64;

    /**
     * Defaults to construction time, not insert time; expirarAnterioresA compares it with its
     * limit, and buscarPendentePorIdDocumentoAssinatura orders by it, newest first.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATACRIACAO", nullable = false)
    private Date dataCriacao = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATACONCLUSAO")
    private Date dataConclusao;

    // Getters
    public UUID getIdAssinaturaPendente() {
        return idAssinaturaPendente;
    }

    public UUID getIdDocumentoAssinatura() {
        return idDocumentoAssinatura;
    }

    public String getNomeArqPdfParcial() {
        return nomeArqPdfParcial;
    }

    /**
     * Returns the stored array itself, so any change the caller makes alters the entity's bytes;
     * the same holds for getCertificadoTitular and both byte-array setters.
     */
    public byte[] getSignedAttrs() {
        return signedAttrs;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public byte[] getCertificadoTitular() {
        return certificadoTitular;
    }

    public String getCadeiaBase64() {
        return cadeiaBase64;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public Date getDataConclusao() {
        return dataConclusao;
    }

    // Setters
    public void setIdAssinaturaPendente(final UUID idAssinaturaPendente) {
        this.idAssinaturaPendente = idAssinaturaPendente;
    }

    public void setIdDocumentoAssinatura(final UUID idDocumentoAssinatura) {
        this.idDocumentoAssinatura = idDocumentoAssinatura;
    }

    public void setNomeArqPdfParcial(final String nomeArqPdfParcial) {
        this.nomeArqPdfParcial = nomeArqPdfParcial;
    }

    public void setSignedAttrs(final byte[] signedAttrs) {
        this.signedAttrs = signedAttrs;
    }

    public void setSigningTime(final Date signingTime) {
        this.signingTime = signingTime;
    }

    public void setCertificadoTitular(final byte[] certificadoTitular) {
        this.certificadoTitular = certificadoTitular;
    }

    public void setCadeiaBase64(final String cadeiaBase64) {
        this.cadeiaBase64 = cadeiaBase64;
    }

    public void setDataCriacao(final Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public void setDataConclusao(final Date dataConclusao) {
        this.dataConclusao = dataConclusao;
    }
}
