/*
 * Maps one row of LOG_ASSINATURA, tying a person and a document to an outcome status and a
 * creation time. Lombok generates the accessors, and equality and hash code depend only on the
 * generated id, so any two instances not yet saved both have a null id and compare equal.
 */
package br.com.seltebex.tramitacaoprocesso.model.logassinatura;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "LOG_ASSINATURA")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LogAssinaturaModel {

    public static final String STATUS_SUCESSO = "SUCESSO";
    public static final String STATUS_FALHA = "FALHA";
    public static final String STATUS_BLOQUEADO = "BLOQUEADO";

    @Id
    @Column(name = "IDASSINATURALOG")
    @GenericGenerator(name = "AssinaturaLogUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "AssinaturaLogUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idAssinaturaLog;

    @NotNull
    @Column(name = "IDPESSOA")
    @Type(type = "uuid-char")
    private UUID idPessoa;

    @Column(name = "CODPESSOA")
    private Integer codPessoa;

    @NotNull
    @Column(name = "IDDOCUMENTO")
    @Type(type = "uuid-char")
    private UUID idDocumento;

    @Length(max = 10)
    @Column(name = "STATUS")
    private String status;

    @NotNull
    @Column(name = "DATACRIACAO")
    private Timestamp dataCriacao;
}
