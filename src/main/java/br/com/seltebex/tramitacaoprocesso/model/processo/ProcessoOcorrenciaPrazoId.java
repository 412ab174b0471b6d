/*
 * Composite key of a deadline record: the occurrence id and requerente id, each stored as text.
 * Lombok's equals and hashCode compare both fields, and JPA requires an embedded id to be
 * Serializable.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.UUID;

import org.hibernate.annotations.Type;

@Embeddable
@lombok.Getter
@lombok.Setter
@lombok.EqualsAndHashCode
@lombok.ToString
public class ProcessoOcorrenciaPrazoId implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull
    @Type(type = "uuid-char")
    @Column(name = "IDPROCESSOOCORRENCIA")
    private UUID idProcessoOcorrencia;

    @NotNull
    @Type(type = "uuid-char")
    @Column(name = "IDPROCESSOREQUERENTE")
    private UUID idProcessoRequerente;

}
