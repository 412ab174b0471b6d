/*
 * JPA entity for the MOTIVOAPENSAMENTO table that records why one process was attached to another.
 * The attached process is held as a relation, while the main process is kept only as an id. It
 * also carries the creation, update and logical-deletion audit fields required by
 * EntidadeComLogEExclusaoLogica.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * Equality and hash use only idMotivoApensamento, so two instances not yet persisted, both with a
 * null id, are equal to each other.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "MOTIVOAPENSAMENTO")
public class MotivoApensamentoModel implements EntidadeComLogEExclusaoLogica {

	/**
	 * Generated by Hibernate's UUIDGenerator on insert and stored as text through uuid-char.
	 */
	@Id
	@EqualsAndHashCode.Include
	@Column(name = "IDMOTIVOAPENSAMENTO")
	@GenericGenerator(name = "MotivoApensamentoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "MotivoApensamentoUUIDGenerator")
	@Type(type="uuid-char")
	private UUID idMotivoApensamento;
	
	@NotNull
	@ManyToOne
    @JoinColumn(name="IDPROCESSO")
	private ProcessoModel processoApensado;
	
	/**
	 * A plain UUID column, not a mapped relation, so no ProcessoModel is loaded or checked for it.
	 */
	@NotNull
	@Column(name = "IDPROCESSOPRINCIPAL")
	@Type(type="uuid-char")
	private UUID idProcessoPrincipal;
	
	@NotNull
	@Column(columnDefinition = "text")
	private String motivo;
	
	/**
	 * Stored as the constant name, so renaming a VinculoApensamento constant leaves existing rows
	 * unreadable.
	 */
	@NotNull
	@Enumerated(EnumType.STRING)
	private VinculoApensamento vinculo;
	
	@Column(name = "DATAAPENSAMENTO")
	@NotNull
    private Timestamp dataApensamento;
	
	@Column(name = "DATADESAPENSAMENTO")
    private Timestamp dataDesapensamento;
	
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
	
}
