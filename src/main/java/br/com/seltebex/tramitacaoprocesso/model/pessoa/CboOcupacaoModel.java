/*
 * Maps a CBO_OCUPACAO row. Lombok's plain @EqualsAndHashCode compares all four fields, so two
 * copies with the same id but different text are not equal.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Classificacao Brasileira de Ocupacoes - CBO
 *
 */
@Entity
@Table(name = "CBO_OCUPACAO")
@Data
@EqualsAndHashCode
@ToString
public class CboOcupacaoModel {

	/**
	 * The id is not generated, so the caller must set it before persisting.
	 */
	@Id
	private Integer idOcupacao;

	@NotNull
	@Length(max = 10)
	private String nrOcupacao;

	@NotNull
	@Length(max = 1024)
	private String dsOcupacao;

	private Integer idFamilia;

}
