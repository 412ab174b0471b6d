/*
 * JPA entity for the ADICIONALTELAWEB table, holding a client's description, optional address and
 * time window, plus audit fields. UUID columns use the uuid-char type, so they map to text
 * columns. Equality and hash code use only the generated id, which is set on first insert.
 */
package br.com.seltebex.tramitacaoprocesso.model.adicional.tela.web;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.time.LocalTime;
import java.util.UUID;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "ADICIONALTELAWEB")
@Data
@EqualsAndHashCode(of = "idAdicionalTelaWeb")
public class AdicionalTelaWebModel implements EntidadeComLogEExclusaoLogica {

  @Id
  @Column(name = "IDADICIONALTELAWEB")
  @GenericGenerator(name = "AdicionalTelaWebUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "AdicionalTelaWebUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idAdicionalTelaWeb;

  @NotNull
  @Type(type = "uuid-char")
  private UUID idCliente;

  @NotNull
  private String descricao;

  /**
   * Optional, but capped at 250 characters by validation.
   */
  @Length(max = 250)
  private String endereco;

  /**
   * Both times may be null, and nothing here checks that the start comes before the end.
   */
  private LocalTime horarioInicial;

  private LocalTime horarioFinal;

  /**
   * Creator and updater with their timestamps are all required, so they must be filled before
   * saving.
   */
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

  /**
   * The excluder and exclusion date are the only nullable audit pair.
   */
  @Type(type = "uuid-char")
  private UUID idUsuarioExcluidor;

  private Timestamp dataExclusao;
}
