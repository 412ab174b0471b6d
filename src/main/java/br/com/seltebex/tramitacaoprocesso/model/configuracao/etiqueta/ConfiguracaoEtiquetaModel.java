/*
 * Maps one label configuration per client to the CONFIGETIQUETA table. The client UUID is the key,
 * the chosen model and DPI are the settings, and the remaining fields record who created, updated
 * or excluded the row and when.
 */
package br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Type;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity(
    name = "ConfiguracaoEtiquetaModel"
)
@Table(
    name = "CONFIGETIQUETA"
)
public class ConfiguracaoEtiquetaModel implements EntidadeComLogEExclusaoLogica {

    /**
     * Equality and hash code use only this key, because Lombok is told to include just the
     * explicitly marked fields; the uuid-char type stores the UUID as text.
     */
    @Id
    @NotNull
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idCliente;

    /**
     * Stored by constant name, so renaming a ModeloEtiqueta constant means existing rows no longer
     * match it.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "MODELO")
    private ModeloEtiqueta modelo;

    @Column(name = "DPI")
    private Integer dpi;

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
