/*
 * JPA entity for one received record: Hibernate assigns the UUID id on persist and stores it, like
 * the client id, as text ("uuid-char"); equality and hash use only that id.
 */
package br.com.seltebex.tramitacaoprocesso.model.integracao;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

/**
 * One record received through the integration (table REGISTRORECEPCAO, update 003), referenced by
 * the rows it created.
 */
@Entity
@Table(name = "REGISTRORECEPCAO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "idRegistroRecepcao")
public class RegistroRecepcaoModel {

  /**
   * Left null before saving; the generator fills it on insert, so equals/hashCode change once the
   * record is saved.
   */
  @Id
  @Column(name = "IDREGISTRORECEPCAO")
  @GenericGenerator(name = "RegistroRecepcaoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "RegistroRecepcaoUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idRegistroRecepcao;
  /**
   * Required by bean validation, like tipo, status and data.
   */
  @NotNull
  @Type(type = "uuid-char")
  private UUID idCliente;
  @NotNull
  private Integer tipo;
  @NotNull
  private Integer status;
  @NotNull
  private Timestamp data;
  /**
   * Bean validation rejects values longer than 500 characters.
   */
  @NotNull
  @Length(max = 500)
  private String enderecoRemoto;

}
