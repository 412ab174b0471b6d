/*
 * JPA entity for the ANEXODOCANTERIOR table, describing a stored file linked to a row elsewhere.
 * The link is a table name plus that row's UUID, not a mapped relation. File names, MIME type and
 * reason are required, with length limits enforced by validation. Audit data covers creation and
 * update, with no exclusion fields.
 */
package br.com.seltebex.tramitacaoprocesso.model.anexodocanterior;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLog;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "ANEXODOCANTERIOR")
@Data
@EqualsAndHashCode(of = "idAnexoDocAnterior")
public class AnexoDocAnteriorModel implements EntidadeComLog {

  @Id
  @Column(name = "IDANEXODOCANTERIOR")
  @GenericGenerator(name = "AnexoDocAnteriorUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "AnexoDocAnteriorUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idAnexoDocAnterior;

  @NotNull
  @Type(type = "uuid-char")
  private UUID idCliente;

  /**
   * Together with tabela (up to 50 characters), this identifies the owning row. Nothing here
   * checks that the row exists.
   */
  @NotNull
  @Type(type = "uuid-char")
  private UUID idTabela;

  @NotNull
  @Length(max = 50)
  private String tabela;

  /**
   * The two name fields are stored separately, each required and limited to 255 characters.
   */
  @NotNull
  @Length(max = 255)
  private String nomeArquivo;

  @NotNull
  @Length(max = 255)
  private String mime;

  @NotNull
  @Length(max = 255)
  private String nomeVerdadeiroArquivo;

  /**
   * A reason is required for every attachment.
   */
  @NotNull
  @Length(max = 255)
  private String motivo;

  @NotNull
  @Type(type = "uuid-char")
  private UUID idUsuarioCriador;

  @NotNull
  private Timestamp dataCriacao;

  @NotNull
  @Type(type = "uuid-char")
  private UUID idUsuarioAtualizador;

  @NotNull
  private Timestamp dataAtualizacao;
}
