/*
 * Maps a row of table LOCALREFSCP linking a client to a location-exercise id, with an S/N active
 * flag and audit fields. Lombok generates accessors, and equality and hash use only idLocalRefScp.
 */
package br.com.seltebex.tramitacaoprocesso.model.local;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "LOCALREFSCP")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LocalRefScpModel implements EntidadeComLogEExclusaoLogica {

    /**
     * Hibernate generates the UUID on insert and stores it as text; before that it is null, and
     * Lombok treats two unsaved instances as equal.
     */
    @Id
    @Column(name = "IDLOCALREFSCP")
    @GenericGenerator(name = "LocalRefScpUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "LocalRefScpUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idLocalRefScp;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    /**
     * Stored as the enum constant's name.
     */
    @NotNull(message = "O campo Ativo é obrigatório")
    @Enumerated(EnumType.STRING)
    @Column(name = "ATIVO")
    private SimNao ativo;

    @NotNull
    private Integer idLocalExercicio;

    @NotNull
    private Integer exercicio;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;

    @NotNull
    private Timestamp dataAtualizacao;

    /**
     * Both stay null until the row is marked deleted.
     */
    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

    /**
     * JPA needs a no-argument constructor to build entities from query results.
     */
    public LocalRefScpModel() {
    }
}
