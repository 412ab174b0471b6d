/*
 * JPA entity for a notice in table AVISO, holding a per-client codigo, title, text, an active flag
 * and creation, update and exclusion audit fields. Its delivery rows are reached through
 * avisosUsuarioModel, mapped on the same IDAVISO column that AvisoUsuarioModel uses for its back
 * reference.
 */
package br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

/**
 * Essa classe é o modelo de dados de aviso
 * 
 */

@Entity
@Table(name = "AVISO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class AvisoModel implements EntidadeComLogEExclusaoLogica {

    /**
     * Equality and hash code use only this id; it stays null until insertion, which is how
     * AvisoDAO.gravar picks insert over update.
     */
    @Id
    @Column(name = "IDAVISO")
    @GenericGenerator(name = "AvisoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "AvisoUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idAviso;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    @NotNull
    private Integer codigo;

    @Length(max = 150)
    private String titulo;

    @NotNull
    @Column(columnDefinition = "text")
    private String conteudo;

    /**
     * Stored as the enum constant's name, which is why queries compare it with the literal 'S'.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    private SimNao ativo;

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

    /**
     * Only persist cascades and orphanRemoval is off, so removing an element from this list does
     * not delete its row; loading is lazy.
     */
    @OneToMany(orphanRemoval = false, cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
    @JoinColumn(name = "IDAVISO")
    private List<AvisoUsuarioModel> avisosUsuarioModel = new ArrayList<AvisoUsuarioModel>();

}
