package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Job title of an SCP person (database 2), read through PessoaScpModel.cargo.
 */
@Entity
@Table(name = "CARGO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
public class CargoModel {

	/**
	 * The id is not generated: these rows belong to the SCP database.
	 */
	@Id
	@EqualsAndHashCode.Include
	private Integer codCargo;

	@NotNull
	private String nome;

}
