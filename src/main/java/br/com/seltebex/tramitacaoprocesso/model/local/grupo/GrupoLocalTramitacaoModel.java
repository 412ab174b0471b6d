/*
 * JPA entity for a client's group of processing locations, mapped to the GRUPOLOCALTRAMITACAO
 * table. Lombok generates accessors, while equality and hashing use only the identifier. Creation
 * and update audit fields are required; the exclusion fields may stay empty. The member locations
 * are linked through the LOCALGRUPO join table.
 */
package br.com.seltebex.tramitacaoprocesso.model.local.grupo;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "GRUPOLOCALTRAMITACAO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class GrupoLocalTramitacaoModel implements EntidadeComLogEExclusaoLogica {

    @Id
    @Column(name = "IDGRUPOLOCALTRAMITACAO")
    @GenericGenerator(name = "GrupoLocalTramitacaoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "GrupoLocalTramitacaoUUIDGenerator")
    @Type(type="uuid-char")
    @EqualsAndHashCode.Include
    private UUID idGrupoLocalTramitacao;

    @NotNull
    @Type(type="uuid-char")
    private UUID idCliente;

    /**
     * Per-client sequence number; the DAO reads its maximum for an idCliente with 0 when none
     * exist.
     */
    @NotNull
    private Integer codigo;

    @NotNull(message = "Nome é obrigatório.")
    @Length(max = 255)
    private String nome;

    @NotNull
    @Type(type="uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    @NotNull
    @Type(type="uuid-char")
    private UUID idUsuarioAtualizador;

    @NotNull
    private Timestamp dataAtualizacao;

    @Type(type="uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

    /**
     * Eager fetching loads the member locations with every group, including each row of a paged
     * listing.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(
        name = "LOCALGRUPO",
        joinColumns = @JoinColumn(name = "IDGRUPOLOCALTRAMITACAO"),
        inverseJoinColumns = @JoinColumn(name = "IDLOCALTRAMITACAO")
    )
    private List<LocalTramitacaoModel> locaisTramitacao;
}
