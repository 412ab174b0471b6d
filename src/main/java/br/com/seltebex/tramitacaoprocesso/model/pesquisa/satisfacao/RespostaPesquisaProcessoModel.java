/*
 * JPA entity recording one answer given in a process's satisfaction survey. It keeps the question
 * and the answer as text, beside links to the process and to the answer type used.
 */
package br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao;

import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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
 * Equality and hash code depend only on the generated id.
 */
@Entity
@Table(name = "RESPOSTAPESQUISAPROCESSO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RespostaPesquisaProcessoModel {
	/**
	 * Generated on insert and stored as a character UUID; PesquisaDAO uses a null value to choose
	 * insert.
	 */
	@Id
	@Column(name = "IDRESPOSTAPESQUISAPROCESSO")
	@GenericGenerator(name = "RespostaPesquisaProcessoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "RespostaPesquisaProcessoUUIDGenerator")
	@Type(type = "uuid-char")
	@EqualsAndHashCode.Include
	private UUID idRespostaPesquisaProcesso;
	/**
	 * Many answers can point to one process; PesquisaDAO.listarRespostaPorProcesso queries through
	 * this link.
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "IDPROCESSO")
	private ProcessoModel processo;
	@NotNull
	@ManyToOne
	@JoinColumn(name = "IDTIPORESPOSTAPESQUISA")
	private TipoRespostaPesquisaModel tipoResposta;
	/**
	 * The question is stored as its own text, not as a reference to a question entity.
	 */
	@NotNull
	private String pergunta;
	@NotNull
	private String resposta;

}
