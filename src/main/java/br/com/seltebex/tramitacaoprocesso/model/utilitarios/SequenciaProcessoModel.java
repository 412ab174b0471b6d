/*
 * Maps the SEQUENCIAPROCESSO table to an entity holding a process sequence code per client, with
 * creator, updater and deleter audit fields; Lombok generates its accessors, toString and
 * equality.
 */
package br.com.seltebex.tramitacaoprocesso.model.utilitarios;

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
@Table(name = "SEQUENCIAPROCESSO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SequenciaProcessoModel implements EntidadeComLogEExclusaoLogica 
{
	
	/**
	 * The UUID key is generated by Hibernate when the entity is persisted and stored as text
	 * through uuid-char; it is the only field used by equals and hashCode.
	 */
	@Id
	@Column(name = "IDSEQUENCIAPROCESSO")
	@GenericGenerator(name = "SequenciaProcessoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "SequenciaProcessoUUIDGenerator")
	@Type(type = "uuid-char")
	@EqualsAndHashCode.Include
	private UUID idSequenciaProcesso;

	@NotNull
	@Type(type = "uuid-char")
	private UUID idCliente;
		
	/**
	 * The counter that SequenciaDAO reads as a maximum for each client.
	 */
	@NotNull
	private Integer codigoSequenciaProcesso;
			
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
