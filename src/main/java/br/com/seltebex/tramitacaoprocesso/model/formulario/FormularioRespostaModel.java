/*
 * Maps a FORMULARIORESPOSTA row: a required text in descricao, tied by many-to-one foreign keys to
 * a ProcessoModel, a ModeloFormularioModel and a ModeloFormPerguntaModel.
 */
package br.com.seltebex.tramitacaoprocesso.model.formulario;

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

@Entity
@Table(name = "FORMULARIORESPOSTA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "idFormularioResposta")
public class FormularioRespostaModel {

  /**
   * The generator name is also declared by the other form entities, each with the same
   * UUIDGenerator strategy; equality and hash code rest only on this id.
   */
  @Id
  @Column(name = "IDFORMULARIORESPOSTA")
  @GenericGenerator(name = "ModeloDocUUIDGenerator",
      strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "ModeloDocUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idFormularioResposta;

  @NotNull
  @ManyToOne
  @JoinColumn(name = "IDPROCESSO")
  private ProcessoModel processo;

  @NotNull
  @ManyToOne
  @JoinColumn(name = "IDMODELOFORMULARIO")
  private ModeloFormularioModel modeloFormulario;

  @NotNull
  @ManyToOne
  @JoinColumn(name = "IDMODELOFORMPERGUNTA")
  private ModeloFormPerguntaModel modeloFormPergunta;

  @NotNull
  private String descricao;
}
