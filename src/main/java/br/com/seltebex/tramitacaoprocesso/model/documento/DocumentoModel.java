/*
 * JPA entity for a row of DOCUMENTO, holding a document's metadata: display name, MIME prefix,
 * stored file names, state, the tramitação location and virtual desk folder it belongs to, and its
 * signers and observations. It also holds audit columns for creation, update, logical deletion and
 * cancellation. The file content is not kept in the entity. The setAnexo methods split a
 * "prefix,content" string, hand it to GravaArquivo, and store only the returned file name, and the
 * getAnexo methods rebuild "mime,content" through RecuperaArquivo. Equality and hashing use only
 * idDocumento.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.model.comum.GravaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.comum.RecuperaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "DOCUMENTO")
@Data
public class DocumentoModel implements EntidadeComLogEExclusaoLogica, AnexoWrapper {

    /**
     * Filled by Hibernate's UUIDGenerator when the entity is persisted and stored as character
     * text, so a new instance has a null id until saved, which equals and hashCode depend on.
     */
    @Id
    @Column(name = "IDDOCUMENTO")
    @GenericGenerator(name = "DocumentoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "DocumentoUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idDocumento;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    private Integer codigo;
    @NotNull
    private Integer exercicio;

    @Length(max = 250)
    private String nome;

    /**
     * Holds whatever name GravaArquivo returned in setAnexo, and is read back by getAnexo and
     * getAnexoByteArray.
     */
    @Length(max = 250)
    private String nomeArquivo;

    @Length(max = 100)
    private String mime;

    /**
     * Stored as the constant's name, so renaming a SituacaoDocumento constant breaks existing
     * rows, while reordering the constants does not.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "SITUACAO")
    private SituacaoDocumento situacao;

    @ManyToOne
    @JoinColumn(name = "IDLOCALTRAMITACAO")
    private LocalTramitacaoModel localTramitacao;

    @ManyToOne
    @JoinColumn(name = "IDMESAVIRTUALPASTA")
    private MesaVirtualPastaModel mesaVirtualPasta;

    /**
     * Owned by the documento field of DocumentoAssinaturaModel, so the foreign key is written from
     * the signature side. Only persist cascades: saving a new document also saves new signatures
     * in this list, but merges and deletions do not cascade, and removing an item from the list
     * leaves its row in place.
     */
    @OneToMany(orphanRemoval = false, cascade = CascadeType.PERSIST, mappedBy = "documento")
    private List<DocumentoAssinaturaModel> assinantes;

    /**
     * No cascade, so observations must be saved on their own. The same IDDOCUMENTO column is also
     * mapped by DocumentoObservacaoModel.documento.
     */
    @OneToMany(orphanRemoval = false)
    @JoinColumn(name = "IDDOCUMENTO")
    private List<DocumentoObservacaoModel> observacoes;

    /**
     * Set by setAnexoOriginal. When it is null, getAnexoOriginal falls back to nomeArquivo.
     */
    @Length(max = 250)
    private String nomeArquivoOriginal;

    /**
     * Required, and stored as 0 or 1 by NumericBooleanType rather than as a boolean column.
     */
    @NotNull
    @Column(name = "PAGINADO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean paginado;

    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean integrado;

    private Integer operador;

    private String origem;

    /**
     * Not persisted, so it is only meaningful on the instance that was filled in memory.
     */
    @Transient
    private Timestamp dataAssinatura;

    private String cpfOperador;

    @Type(type = "uuid-char")
    private UUID idProcessoIntegracao;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;

    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

    /**
     * Transient, so it is lost when the entity is reloaded.
     */
    @Transient
    private UUID idUsuarioIntegracao;

    @Column(name = "INACESSIVEL")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean inacessivel;

    @Column(name = "NOMEARQUIVOHISTORICO")
    @Length(max = 100)
    private String nomeArquivoHistorico;

    @Column(name = "TIPODOCUMENTODESPESA")
    @Enumerated(EnumType.STRING)
    private TipoDocumentoDespesa tipoDocumentoDespesa;

    @Column(name = "JUSTIFICATIVAEXCLUSAO")
    @Length(max = 500)
    private String justificativaExclusao;

    @Column(name = "IDUSUARIOCANCELAMENTO")
    @Type(type = "uuid-char")
    private UUID idUsuarioCancelamento;

    @Column(name = "DATACANCELAMENTO")
    private Timestamp dataCancelamento;

    @Column(name = "JUSTIFICATIVACANCELAMENTO")
    @Length(max = 500)
    private String justificativaCancelamento;

    /**
     * New instances start at level B unless it is set explicitly, and the level is stored by
     * constant name.
     */
    @Column(name = "NIVELPADES")
    @Enumerated(EnumType.STRING)
    private NivelPAdES nivelPades = NivelPAdES.B;

    /**
     * Joins the stored MIME prefix and the content that downloadBackup returns for nomeArquivo,
     * with a comma between them. For example, mime "m" and content "x" give "m,x", and a null mime
     * yields a string starting with "null,".
     */
    @Override
    public String getAnexo(String diretorio) {
        return mime + "," + new RecuperaArquivo().downloadBackup(nomeArquivo, diretorio);
    }

    /**
     * The text before the first comma becomes mime, so "a,b" gives mime "a", and input without a
     * comma makes the whole string the mime. The full string, not just the content, goes to
     * GravaArquivo together with nome, so nome should be set first. A null anexo throws
     * NullPointerException.
     */
    public void setAnexo(String anexo, String diretorio) {
        mime = anexo.split(",")[0];
        nomeArquivo = new GravaArquivo().gravarArquivo(anexo, nome,diretorio);
    }

    /**
     * Writes nomeArquivoOriginal instead of nomeArquivo but overwrites the same mime field, so the
     * current and original files share one MIME value.
     */
    public void setAnexoOriginal(String anexo, String diretorio) {
        mime = anexo.split(",")[0];
        nomeArquivoOriginal = new GravaArquivo().gravarArquivo(anexo, nome,diretorio);
    }

    /**
     * Uses the original file when one was recorded, otherwise the current one.
     */
    public String getAnexoOriginal(String diretorio) {
        return mime + "," + new RecuperaArquivo().downloadBackup(nomeArquivoOriginal != null ? nomeArquivoOriginal : nomeArquivo, diretorio);
    }

    /**
     * Returns raw bytes from getFile with no MIME prefix, always for the current nomeArquivo.
     */
    public byte[] getAnexoByteArray(String diretorio) {
        return new RecuperaArquivo().getFile(nomeArquivo, diretorio);
    }

    public UUID getIdUsuarioIntegracao() {
        return idUsuarioIntegracao;
    }

    public void setIdUsuarioIntegracao(UUID idUduarioIntegracao) {
        this.idUsuarioIntegracao = idUduarioIntegracao;
    }

    /**
     * Satisfies EntidadeComLogEExclusaoLogica by exposing the primary key.
     */
    @Override
    public UUID getId() {
        return this.idDocumento;
    }

    /**
     * Includes localTramitacao, mesaVirtualPasta, assinantes and observacoes, so printing a
     * document also calls their toString and touches both collections.
     */
    @Override
    public String toString() {
        return "DocumentoModel(idDocumento=" + this.getIdDocumento() + ", idCliente=" + this.getIdCliente() + ", codigo=" + this.getCodigo() + ", exercicio=" + this.getExercicio() + ", nome=" + this.getNome() + ", nomeArquivo=" + this.getNomeArquivo() + ", mime=" + this.getMime() + ", situacao=" + this.getSituacao() + ", localTramitacao=" + this.getLocalTramitacao() + ", mesaVirtualPasta=" + this.getMesaVirtualPasta() + ", assinantes=" + this.getAssinantes() + ", observacoes=" + this.getObservacoes() + ", nomeArquivoOriginal=" + this.getNomeArquivoOriginal() + ", paginado=" + this.getPaginado() + ", integrado=" + this.getIntegrado() + ", operador=" + this.getOperador() + ", origem=" + this.getOrigem() + ", dataAssinatura=" + this.getDataAssinatura() + ", cpfOperador=" + this.getCpfOperador() + ", idProcessoIntegracao=" + this.getIdProcessoIntegracao() + ", idUsuarioCriador=" + this.getIdUsuarioCriador() + ", dataCriacao=" + this.getDataCriacao() + ", idUsuarioAtualizador=" + this.getIdUsuarioAtualizador() + ", dataAtualizacao=" + this.getDataAtualizacao() + ", idUsuarioExcluidor=" + this.getIdUsuarioExcluidor() + ", dataExclusao=" + this.getDataExclusao() + ", idUsuarioIntegracao=" + this.getIdUsuarioIntegracao() + ", inacessivel=" + this.getInacessivel() + ", nomeArquivoHistorico=" + this.getNomeArquivoHistorico() + ", tipoDocumentoDespesa=" + this.getTipoDocumentoDespesa() + ", justificativaExclusao=" + this.getJustificativaExclusao() + ", idUsuarioCancelamento=" + this.getIdUsuarioCancelamento() + ", dataCancelamento=" + this.getDataCancelamento() + ", justificativaCancelamento=" + this.getJustificativaCancelamento() + ", nivelPades=" + this.getNivelPades() + ")";
    }

    /**
     * Only the id is hashed, so every unsaved instance hashes to 1 * 59 + 43 = 102, and the hash
     * changes once persisting assigns the id.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object idDocumento = this.getIdDocumento();
        result = result * PRIME + (idDocumento == null ? 43 : idDocumento.hashCode());
        return result;
    }

    /**
     * Two documents are equal when their ids are equal or both null, so two distinct unsaved
     * documents compare equal. The canEqual call lets a subclass refuse equality with this type.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DocumentoModel)) return false;
        DocumentoModel other = (DocumentoModel) o;
        if (!other.canEqual(this)) return false;
        Object this$idDocumento = this.getIdDocumento();
        Object other$idDocumento = other.getIdDocumento();
        if (this$idDocumento == null ? other$idDocumento != null : !this$idDocumento.equals(other$idDocumento))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DocumentoModel;
    }

    public Boolean getPaginado() {
        return this.paginado;
    }

    public void setPaginado(final Boolean paginado) {
        this.paginado = paginado;
    }
}
