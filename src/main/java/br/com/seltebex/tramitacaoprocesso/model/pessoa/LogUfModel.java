/*
 * Maps LOG_UF rows, each holding a state's abbreviation and name. LogLocalidadeModel references
 * these rows through IDUF.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "LOG_UF")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
public class LogUfModel {

	/**
	 * The increment strategy sets the next id to the table's highest value plus one. This id is
	 * the only field used for equality.
	 */
	@Id
	@EqualsAndHashCode.Include
	@GeneratedValue(generator = "inc_LogUfModel")
	@GenericGenerator(name  = "inc_LogUfModel", strategy = "increment")
	private Integer idUf;

	/**
	 * Both sigla and nome must be non-null to pass validation.
	 */
	@NotNull
	private String sigla;

	@NotNull
	private String nome;

}
