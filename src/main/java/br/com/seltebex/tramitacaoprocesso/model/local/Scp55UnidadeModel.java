/*
 * JPA entity for table SCP55_UNIDADE, where each row belongs to one Scp55OrgaoModel through the
 * IDORGAO foreign key.
 */
package br.com.seltebex.tramitacaoprocesso.model.local;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "SCP55_UNIDADE")
public class Scp55UnidadeModel {
	
	@Id
	private Integer idUnidade;
	@NotNull
	@ManyToOne
	@JoinColumn(name = "IDORGAO")
	private Scp55OrgaoModel orgao;
	@NotNull
	private Integer codUnidade;
	/**
	 * Unlike the organ's name, this name may be null or empty, and only its length is capped at
	 * 80.
	 */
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
	@Column(name = "IDSERVIDOR_ORDENADORDESPESA")
	private Integer idServidorOrdenadorDespesa;

}
