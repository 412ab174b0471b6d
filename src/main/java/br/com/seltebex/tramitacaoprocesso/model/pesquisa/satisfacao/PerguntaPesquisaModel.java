/*
 * JPA entity for one survey question that belongs to a client, identified by a generated UUID,
 * with a position number, an active flag and the answer type it expects. PesquisaDAO reads, pages
 * and saves these rows, and uses the id to decide between insert and update.
 */
package br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * Equality and hash code use only the id, so two unsaved instances with null ids compare equal.
 */
@Entity
@Table(name = "PERGUNTAPESQUISA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PerguntaPesquisaModel {
	/**
	 * The id is generated on insert and stored as a character UUID; PesquisaDAO.gravar treats a
	 * null id as "not yet persisted".
	 */
	@Id
	@Column(name = "IDPERGUNTAPESQUISA")
	@GenericGenerator(name = "PerguntaPesquisaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "PerguntaPesquisaUUIDGenerator")
	@Type(type = "uuid-char")
	@EqualsAndHashCode.Include
	private UUID idPerguntaPesquisa;
	/**
	 * The owning client; every DAO query on questions filters by this value.
	 */
	@NotNull
	@Type(type = "uuid-char")
	private UUID idCliente;
	/**
	 * Position of the question within its client; buscarUltimoCodigoPorIdCliente returns the
	 * current maximum.
	 */
	@NotNull
	private Integer sequencia;
	/**
	 * Stored as the enum constant's name, so renaming a SimNao constant breaks existing rows.
	 */
	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "ATIVO")
	private SimNao ativo;
	/**
	 * Many questions may share one answer type, joined through IDTIPORESPOSTAPESQUISA.
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "IDTIPORESPOSTAPESQUISA")
	private TipoRespostaPesquisaModel tipoResposta;
	@NotNull
	private String pergunta;

}
