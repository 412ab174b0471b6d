/*
 * Maps LOG_BAIRRO rows. Each neighbourhood points at its locality through the IDLOCALIDADE column.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Bairro do endereço.
 */
@Entity
@Table(name = "LOG_BAIRRO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
public class LogBairroModel {

	/**
	 * Equality and hash code use only this id, so two instances whose id is still null compare
	 * equal.
	 */
	@Id
	@EqualsAndHashCode.Include
	private Integer idBairro;

	@NotNull
	private String nome;

	/**
	 * The locality is lazy: it is fetched on first access rather than together with the
	 * neighbourhood.
	 */
	@OneToOne(fetch= FetchType.LAZY)
	@JoinColumn(name = "IDLOCALIDADE")
	private LogLocalidadeModel localidade;

}
