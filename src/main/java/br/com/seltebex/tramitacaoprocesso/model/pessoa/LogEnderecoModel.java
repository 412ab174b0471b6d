package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Street address (logradouro) of an SCP person's address (database 2), read through PessoaEnderecoModel.endereco.
 */
@Entity
@Table(name = "LOG_LOGRADOURO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
public class LogEnderecoModel {

	/**
	 * The id is not generated: these rows belong to the SCP database.
	 */
	@Id
	@EqualsAndHashCode.Include
	private Integer idEndereco;

	@NotNull
	private String nome;

}
