/*
 * JPA entity for a form template in table MODELOFORMULARIO, scoped to a client and carrying
 * creation, update and deletion audit fields. Lombok generates its accessors, and equality is
 * based on the id alone.
 */
package br.com.seltebex.tramitacaoprocesso.model.formulario;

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
import org.hibernate.validator.constraints.Length;

/**
 * Because equals and hashCode include only idModeloFormulario, two unsaved instances with null ids
 * compare as equal.
 */
@Entity
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "MODELOFORMULARIO")
public class ModeloFormularioModel implements EntidadeComLogEExclusaoLogica {

    /**
     * The id is a UUID made by Hibernate's UUIDGenerator on insert and stored as text (uuid-char);
     * ModeloFormularioDAO.gravar treats a null value here as "not yet saved".
     */
    @Id
    @EqualsAndHashCode.Include
    @Column(name = "IDMODELOFORMULARIO")
    @GenericGenerator(name = "ModeloDocUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "ModeloDocUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idModeloFormulario;
    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;
    /**
     * Codigo is numbered per client; the DAO looks templates up by codigo together with idCliente
     * and reads the client's current maximum.
     */
    @NotNull
    private Integer codigo;
    @NotNull
    private String titulo;
    @Length(max = 10000)
    private String descricao;
    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;
    @NotNull
    private Timestamp dataCriacao;
    @NotNull
    @Type(type = "uuid-char")
    private UUID  idUsuarioAtualizador;
    @NotNull
    private Timestamp  dataAtualizacao;
    @Type(type = "uuid-char")
    private UUID  idUsuarioExcluidor;
    private Timestamp  dataExclusao;
    /**
     * Stored as the enum constant's name, which the DAO's literal 'S' comparison depends on.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "ATIVO")
    private SimNao ativo;

}
