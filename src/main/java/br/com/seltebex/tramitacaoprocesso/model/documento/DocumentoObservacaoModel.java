/*
 * JPA entity for a row of DOCUMENTOOBSERVACAO: a free-text note (descricao) tied to one
 * DocumentoModel through IDDOCUMENTO, with audit columns for creation, update and logical
 * deletion. Lombok's @Data supplies the accessors and toString, while equals and hashCode are
 * written by hand and depend only on the generated id.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "DOCUMENTOOBSERVACAO")
@Data
public class DocumentoObservacaoModel implements EntidadeComLogEExclusaoLogica {

    /**
     * Generated by Hibernate's UUIDGenerator on persist and kept as text, so it is null before
     * saving.
     */
    @Id
    @Column(name = "IDDOCUMENTOOBSERVACAO")
    @GenericGenerator(name = "DocumentoObservacaoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "DocumentoObservacaoUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idDocumentoObservacao;

    /**
     * Excluded from toString because DocumentoModel's toString prints its observacoes, and
     * including the document here would recurse back and forth.
     */
    @ManyToOne
    @JoinColumn(name = "IDDOCUMENTO")
    @ToString.Exclude
    private DocumentoModel documento;

    private String descricao;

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
     * With a null id the result is 1 * 59 + 43 = 102 for every unsaved observation, and it changes
     * once the id is assigned.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object idDocumentoObservacao = this.getIdDocumentoObservacao();
        result = result * PRIME + (idDocumentoObservacao == null ? 43 : idDocumentoObservacao.hashCode());
        return result;
    }

    /**
     * Equal when the ids match or both are null, so two unsaved observations compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DocumentoObservacaoModel)) return false;
        final DocumentoObservacaoModel other = (DocumentoObservacaoModel) o;
        if (!other.canEqual(this)) return false;
        final Object this$idDocumentoObservacao = this.getIdDocumentoObservacao();
        final Object other$idDocumentoObservacao = other.getIdDocumentoObservacao();
        if (this$idDocumentoObservacao == null) {
            if (other$idDocumentoObservacao != null) return false;
        } else if (!this$idDocumentoObservacao.equals(other$idDocumentoObservacao)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DocumentoObservacaoModel;
    }

}
