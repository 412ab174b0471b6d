/*
 * JPA entity for the DOCUMENTACAO table that holds a required title and body under a generated
 * UUID key.
 */
package br.com.seltebex.tramitacaoprocesso.model.documentacao;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "DOCUMENTACAO")
public class DocumentacaoModel
{
    /**
     * The id is generated by Hibernate's UUIDGenerator on persist and stored as text. Equality
     * uses only this field, so two unsaved instances, both with null ids, compare equal.
     */
    @Id
    @EqualsAndHashCode.Include
    @Column(name = "IDDOCUMENTACAO")
    @GenericGenerator(name = "DocumentacaoUUIDGenerator"
        , strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "DocumentacaoUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idDocumentacao;

    /**
     * Required, at most 50 characters, enforced by Bean Validation.
     */
    @NotNull
    @Length(max = 50)
    private String titulo;

    @NotNull
    private String corpo;
}
