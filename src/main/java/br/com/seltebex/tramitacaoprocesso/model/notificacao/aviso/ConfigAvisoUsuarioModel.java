/*
 * Maps one user's notice configuration to the CONFIGAVISOUSUARIO table, with a connected flag plus
 * creation, update and exclusion audit fields; Lombok generates the accessors, and equality rests
 * on the primary key alone.
 */
package br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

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
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "CONFIGAVISOUSUARIO")
@Data
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ConfigAvisoUsuarioModel implements EntidadeComLogEExclusaoLogica {

    /**
     * Hibernate fills this with a generated UUID on insert and stores it as text; as the only
     * field in equals and hashCode, two unsaved instances with null ids compare equal.
     */
    @Id
    @EqualsAndHashCode.Include
    @Column(name = "IDCONFIGAVISOUSUARIO")
    @GenericGenerator(name = "ConfigAvisoUsuarioUUIDGenerator",
                  strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "ConfigAvisoUsuarioUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idConfigAvisoUsuario;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuario;

    /**
     * Stored as a number, 0 or 1, through NumericBooleanType rather than as a native boolean
     * column.
     */
    @NotNull
    @Column(name = "CONECTADO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean conectado;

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

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;
}
