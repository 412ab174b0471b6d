/*
 * Maps a row of table WEB_PARAMETRO: an integer id plus a required name of up to 255 characters
 * and a required value of up to 2048, with Lombok generating the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.model.web;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "WEB_PARAMETRO")
public class WebParametroModel implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id private Integer idParametro;
  @NotEmpty @Length(max = 255) private String nome;
  @NotEmpty @Length(max = 2048) private String valor;
}
