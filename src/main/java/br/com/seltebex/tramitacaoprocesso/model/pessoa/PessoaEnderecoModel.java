/*
 * JPA entity for the PESSOAENDERECO table that links one person to one address record, with a flag
 * for the principal address and audit fields for creation, update and exclusion. Both associations
 * load lazily.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Type;

/**
 * Lombok builds equals and hashCode from idPessoaEndereco alone, so the lazy pessoa and endereco
 * associations are never touched by them, and two instances with the same id compare equal
 * whatever their other fields hold.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "PESSOAENDERECO")
public class PessoaEnderecoModel implements EntidadeComLogEExclusaoLogica {

    @Id
    @EqualsAndHashCode.Include
    private Integer idPessoaEndereco;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CODPESSOA")
    private PessoaModel pessoa;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "IDENDERECO")
    private LogEnderecoModel endereco;

    /**
     * The value is converted to and from its column by CharZeroUmBooleanConverter instead of the
     * default Boolean mapping.
     */
    @NotNull
    @Convert(converter = CharZeroUmBooleanConverter.class)
    private Boolean flagPrincipal;

    /**
     * Hibernate's uuid-char type stores the UUID as a character string rather than as binary.
     */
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
}
