/*
 * Maps a MODELOFORMPERGUNTA row: a question of a ModeloFormularioModel, with its text, a required
 * position in ordem, a TipoCampo stored by name and an optional required flag.
 */
package br.com.seltebex.tramitacaoprocesso.model.formulario;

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

@Entity
@Table(name = "MODELOFORMPERGUNTA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "idModeloFormPergunta")
public class ModeloFormPerguntaModel {

  @Id
  @Column(name = "IDMODELOFORMPERGUNTA")
  @GenericGenerator(name = "ModeloDocUUIDGenerator",
      strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "ModeloDocUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idModeloFormPergunta;

  @NotNull
  @ManyToOne
  @JoinColumn(name = "IDMODELOFORMULARIO")
  private ModeloFormularioModel modeloFormulario;

  @NotNull
  private String descricao;

  @Column(name = "OBRIGATORIO")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean obrigatorio;

  @NotNull
  private Integer ordem;

  /**
   * EnumType.STRING stores the constant name, so renaming a TipoCampo constant leaves existing
   * rows unreadable, while reordering the constants is harmless.
   */
  @NotNull
  @Enumerated(EnumType.STRING)
  @Column(name = "TIPO")
  private TipoCampo tipo;

}
