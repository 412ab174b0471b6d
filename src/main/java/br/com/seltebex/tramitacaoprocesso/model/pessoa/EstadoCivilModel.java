package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Marital status of an SCP natural person (database 2), read through PessoaFisicaModel.estadoCivil.
 */
@Entity
@Table(name = "ESTADOCIVIL")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
public class EstadoCivilModel {

	/**
	 * The id is not generated: these rows belong to the SCP database.
	 */
	@Id
	@EqualsAndHashCode.Include
	private Integer codEstadoCivil;

	@NotNull
	private String nome;

}
