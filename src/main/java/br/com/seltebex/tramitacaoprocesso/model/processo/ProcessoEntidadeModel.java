/*
 * Maps a row of PROCESSOENTIDADE that links a process id to a client id, each held as a plain UUID
 * rather than an association. The two-argument constructor builds a new link whose own id stays
 * null until persisting generates it. The no-argument constructor serves JPA. Equality and hash
 * code use only the generated id.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "PROCESSOENTIDADE")
@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ProcessoEntidadeModel {
  @Id
  @Column(name = "IDPROCESSOENTIDADE")
  @GenericGenerator(name = "ProcessoEntidadeUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "ProcessoEntidadeUUIDGenerator")
  @Type(type = "uuid-char")
  @EqualsAndHashCode.Include
  private UUID idProcessoEntidade;

  /**
   * Lacking the uuid-char type that the id has, these UUIDs use Hibernate's default UUID column
   * mapping.
   */
  @NotNull
  private UUID idProcesso;

  @NotNull
  private UUID idCliente;

  public ProcessoEntidadeModel(UUID idProcesso, UUID idCliente) {
    this.idProcesso = idProcesso;
    this.idCliente = idCliente;
  }
}
