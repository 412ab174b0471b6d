/*
 * Maps a MODELOFORMPERGUNTAOPCAO row: one option of a ModeloFormPerguntaModel, with a required
 * integer codigo and a required descricao text.
 */
package br.com.seltebex.tramitacaoprocesso.model.formulario;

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
@Table(name = "MODELOFORMPERGUNTAOPCAO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "idModeloFormPerguntaOpcao")
public class ModeloFormPerguntaOpcaoModel {

  /**
   * Equality and hash code use only this generated id, so two options with the same codigo under
   * one question remain distinct objects.
   */
  @Id
  @Column(name = "IDMODELOFORMPERGUNTAOPCAO")
  @GenericGenerator(name = "ModeloDocUUIDGenerator",
      strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "ModeloDocUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idModeloFormPerguntaOpcao;

  /**
   * Each option points to one question through IDMODELOFORMPERGUNTA; the question entity holds no
   * collection of options, so they are reached by querying this column.
   */
  @NotNull
  @ManyToOne
  @JoinColumn(name = "IDMODELOFORMPERGUNTA")
  private ModeloFormPerguntaModel modeloFormPergunta;

  @NotNull
  private Integer codigo;

  @NotNull
  private String descricao;
}
