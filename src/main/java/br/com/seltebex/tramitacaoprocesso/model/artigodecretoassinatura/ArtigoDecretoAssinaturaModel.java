/*
 * JPA entity for the ARTIGODECRETOASSINATURA table. It ties a descriptive text to a client, with a
 * vigente flag and fields recording creation, update and exclusion. UUIDs are stored as character
 * columns. Lombok generates the accessors, toString, and an equals/hashCode that compares only the
 * identifier.
 */
package br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "ARTIGODECRETOASSINATURA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ArtigoDecretoAssinaturaModel implements EntidadeComLogEExclusaoLogica {
    /**
     * Filled in by Hibernate's UUIDGenerator on insert; because equality uses only this field, two
     * unsaved instances with a null id compare equal.
     */
    @Id
    @Column(name = "IDARTIGODECRETOASSINATURA")
    @GenericGenerator(name = "ArtigoDecretoAssinaturaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "ArtigoDecretoAssinaturaUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idArtigoDecretoAssinatura;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    private String descricao;

    /**
     * Stored as a number (1 for true, 0 for false); the vigente query in
     * ArtigoDecretoAssinaturaDAO matches rows where it is true.
     */
    @NotNull
    @Column(name = "VIGENTE")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean vigente;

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
