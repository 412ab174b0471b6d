/*
 * Maps one row of the PESSOA table to a JPA entity: a client reference, a code, three required
 * yes/no flags, an email, an external marker, and audit columns for creation, update and
 * exclusion. Lombok supplies the accessors, and Hibernate assigns the identifier on persist.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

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
@Table(name = "PESSOA")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PessoaModel implements EntidadeComLogEExclusaoLogica {
    @Id
    @Column(name = "IDPESSOA")
    @GenericGenerator(name = "PessoaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "PessoaUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idPessoa;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    @NotNull
    private Integer codigo;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    /**
     * The update and exclusion fields lack NotNull, so unlike the creation pair they may be null.
     */
    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;

    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

    @NotNull(message = "O campo Permite tramitar é obrigatório")
    @Enumerated(EnumType.STRING)
    @Column(name = "TRAMITAR")
    private SimNao tramitar;

    @NotNull(message = "O campo Supervisor é obrigatório")
    @Enumerated(EnumType.STRING)
    @Column(name = "SUPERVISOR")
    private SimNao supervisor;

    @NotNull(message = "O campo Fiscal é obrigatório")
    @Enumerated(EnumType.STRING)
    @Column(name = "FISCAL")
    private SimNao fiscal;

    private String email;

    /**
     * NumericBooleanType persists the flag as the number 1 or 0.
     */
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean externo;

}
