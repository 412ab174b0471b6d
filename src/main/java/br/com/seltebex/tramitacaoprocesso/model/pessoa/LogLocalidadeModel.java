/*
 * Maps LOG_LOCALIDADE rows. Each locality has a required state and may also point to a parent
 * locality in the same table, which forms a chain followed through localidadeSuperior.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "LOG_LOCALIDADE")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
public class LogLocalidadeModel {

	/**
	 * This id is the only field in equals and hashCode, and the caller assigns it.
	 */
	@Id
	@EqualsAndHashCode.Include
	private Integer idLocalidade;

	@NotNull
	private String nome;

	private String cep;

	/**
	 * This is a self-reference: IDLOCALIDADESUPERIOR holds another row's IDLOCALIDADE and may be
	 * null.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IDLOCALIDADESUPERIOR", referencedColumnName = "IDLOCALIDADE")
	private LogLocalidadeModel localidadeSuperior;

	/**
	 * Many localities share one state, and validation rejects a null state.
	 */
	@NotNull
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IDUF")
	private LogUfModel uf;

	private Integer codIbge;

}
