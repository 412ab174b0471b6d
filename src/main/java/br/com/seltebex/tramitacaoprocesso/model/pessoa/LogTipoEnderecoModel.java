/*
 * Maps address-type names to the LOG_ENDERECO table, with equality based on the id alone.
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
@Table(name = "LOG_ENDERECO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
public class LogTipoEnderecoModel {

	/**
	 * Hibernate's increment generator reads the current highest id once and then hands out the
	 * next values from memory. For example, if the highest id is 7, new rows get 8, then 9.
	 */
	@Id
	@EqualsAndHashCode.Include
	@GeneratedValue(generator = "inc_LogTipoEnderecoModel")
	@GenericGenerator(name = "inc_LogTipoEnderecoModel", strategy = "increment")
	private Integer idTipoEndereco;

	@NotNull
	private String nome;

}
