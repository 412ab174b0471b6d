/*
 * Maps one row of the FERIADO table to a holiday with its date, a description of at most 250
 * characters, a SimNao flag in DIAMESFIXO, and audit columns for creation, update and exclusion.
 */
package br.com.seltebex.tramitacaoprocesso.model.feriado;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "FERIADO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "idFeriado")
public class FeriadoModel implements EntidadeComLogEExclusaoLogica {

  /**
   * Hibernate's UUIDGenerator fills the id on persist and uuid-char stores it as text; equality
   * and hash code use only this id, so two unsaved instances, both with null ids, compare as
   * equal.
   */
  @Id
  @Column(name = "IDFERIADO")
  @GenericGenerator(name = "FeriadoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "FeriadoUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idFeriado;
  @NotNull
  @Type(type = "uuid-char")
  private UUID idCliente;
  @NotNull
  private LocalDate data;
  @NotNull
  @Length(max = 250)
  private String descricao;
  @NotNull
  @Enumerated(EnumType.STRING)
  @Column(name = "DIAMESFIXO")
  private SimNao diaMesFixo;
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
  @Type(type = "uuid-char")
  private UUID idUsuarioExcluidor;
  private Timestamp dataExclusao;

}
