/*
 * JPA entity mapped to the SERVIDOR table, keyed by idServidor. Lombok @Data generates its
 * accessors, equals, hashCode and toString. ServidorDAO queries it by matricula, codEntidade and
 * codPessoa.
 */
package br.com.seltebex.tramitacaoprocesso.model.servidor;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Data;

import java.sql.Timestamp;

@Entity
@Table(name = "SERVIDOR")
@Data
public class ServidorScpModel {

  @Id
  private Integer idServidor;
  private Integer matricula;
  private Integer codEntidade;
  private Integer codPessoa;
  private Integer codCargo;
  private Timestamp dataAdmissao;
  private Timestamp dataExoneracao;
  private String email;
  private Integer operadorCriador;
  private Timestamp dataCriacao;
  private Integer operadorAtualizador;
  private Timestamp dataAtualizacao;

}
