/*
 * JPA entity mapping one row of the OPERADOR table, with Lombok @Data generating accessors,
 * equals, hashCode and toString from every field, and @NotNull marking the fields Bean Validation
 * requires.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;
import lombok.Data;
import lombok.ToString;

import java.sql.Timestamp;

@Entity
@Data
@Table(name = "OPERADOR")
public class OperadorModel {

  /**
   * No generated-value strategy is declared, so the caller must set this key before persisting.
   */
  @Id
  @NotNull
  private Integer idOperador;

  @NotNull
  private Integer idParteSistema;

  @NotNull
  private String login;

  @NotNull
  private String flagInicializadorSistema;

  @NotNull
  private String podeLogar;

  @NotNull
  private String logado;

  private Integer codEntidadeUltimoAcesso;

  private Integer exercicioUltimoAcesso;

  private Timestamp dataUltimoAcesso;

  private Timestamp horaUltimoAcesso;

  @NotNull
  private String nome;

  private Integer codPessoa;

  private String flagAssinaturaEmail;

  private String flagAtivo;

  private String flagUsuarioLimitado;

  private String flagFechamento;

  private String flagPodeFecharSolicitacao;

  private Integer operadorCriador;

  @NotNull
  private Timestamp dataCriacao;

  private Integer operadorAtualizador;

  @NotNull
  private Timestamp dataAtualizacao;

  private String flagPodeAltOrcCriEmpenho;

  /**
   * Left out of the generated toString so the stored value stays out of printed output, though
   * equals and hashCode still compare it.
   */
  @NotNull
  @ToString.Exclude
  private String senha;

  @NotNull
  private Timestamp dataUltimaSenha;

  private Timestamp dataValidadeSenha;

}
