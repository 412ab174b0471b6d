/*
 * Plain entity for FORMACAO rows, with Lombok accessors and equality over every field. No
 * validation constraints apply.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "FORMACAO")
@Data
@EqualsAndHashCode
@ToString
public class FormacaoModel {

	/**
	 * The caller assigns this key; there is no generator.
	 */
	@Id
	private Integer codFormacao;
	private String nome;
	private Integer nivel;

}
