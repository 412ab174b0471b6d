/*
 * JPA entity mapped to table SCP55_ORGAO, with Lombok generating accessors, equals, hashCode and
 * toString, and Bean Validation constraints checked wherever validation is applied.
 */
package br.com.seltebex.tramitacaoprocesso.model.local;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "SCP55_ORGAO")
public class Scp55OrgaoModel {
	
	/**
	 * No generation strategy is declared, so the caller must assign this key before persisting.
	 */
	@Id
	private Integer idOrgao;
	@NotNull
	private Integer codEntidade;
	@NotNull
	private Integer exercicio;
	@NotNull
	private Integer codOrgao;
	/**
	 * Rejects a null or empty name and any name over 80 characters.
	 */
	@NotEmpty
	@Length(max = 80)
	private String nome;
	private Integer codPessoa;
	@NotNull
	private Integer operadorCriador;
	@NotNull
	private Timestamp dataCriacao;
	@NotNull
	private Integer operadorAtualizador;
	@NotNull
	private Timestamp dataAtualizacao;
	/**
	 * This column is named explicitly, while the other fields use the default column naming.
	 */
	@Column(name = "IDSERVIDOR_ORDENADORDESPESA")
	private Integer idServidorOrdenadorDespesa;
	private Integer idSecretariaSimAm;
	private Timestamp dtInclusaoSimAm;

}
