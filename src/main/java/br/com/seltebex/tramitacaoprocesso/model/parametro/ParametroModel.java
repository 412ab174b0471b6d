/*
 * JPA entity for one PARAMETRO row holding per-client settings: upload limits, feature flags, a
 * backup location and weekday, and deadlines, plus creation, update and exclusion audit fields.
 * Lombok generates the accessors and toString, and Bean Validation annotations declare the limits
 * each value must meet.
 */
package br.com.seltebex.tramitacaoprocesso.model.parametro;

import br.com.seltebex.tramitacaoprocesso.model.comum.DiasDaSemana;
import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.ColumnDefault;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only idParametro, so two unsaved instances whose ids are both null
 * compare equal.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "PARAMETRO")
public class ParametroModel implements EntidadeComLogEExclusaoLogica {
  /**
   * Hibernate's UUIDGenerator fills this key on persist, and uuid-char stores it as text; the
   * other UUID fields use the same text form.
   */
  @EqualsAndHashCode.Include
  @Id
  @Column(name = "IDPARAMETRO")
  @GenericGenerator(name = "ParametroUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "ParametroUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idParametro;

  @NotNull
  @Type(type = "uuid-char")
  private UUID idCliente;

  private Integer tamanhoMaximoArquivo;

  /**
   * NumericBooleanType stores true as 1 and false as 0; every Boolean in this class uses it.
   */
  @NotNull
  @Column(name = "ACEITEELETRONICO")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean aceiteEletronico;

  @NotNull
  @Column(name = "ABERTURAWEB")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean aberturaWeb;

  private String mensagemEsqueciProcesso;

  @NotNull
  @Column(name = "PERMITESIGILOPARCIAL")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean permiteSigiloParcial;

  @NotNull
  @Column(name = "OBRIGALOGINCIDADAO")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean obrigaLoginCidadao;

  /**
   * This flag and the next two lack NotNull, so null is accepted as a third state.
   */
  @Column(name = "REGRAVISUALIZACAOFISCAL")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean regraVisualicaoFiscal;

  @Column(name = "JUSTIFICARURGENCIA")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean justificarUrgencia;

  @Column(name = "POSSUIMODULO156")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean possuiModulo156;

  /**
   * Creator and creation time are required, while the updater, update time, excluder and exclusion
   * time may stay null.
   */
  @NotNull
  @Type(type = "uuid-char")
  private UUID idUsuarioCriador;

  @NotNull
  private Timestamp dataCriacao;

  @Type(type = "uuid-char")
  private UUID idUsuarioAtualizador;
  
  private Timestamp dataAtualizacao;

  @Type(type = "uuid-char")
  private UUID idUsuarioExcluidor;

  private Timestamp dataExclusao;

  @ManyToOne
  @JoinColumn(name = "IDREGISTRORECEPCAO")
  private RegistroRecepcaoModel registroRecepcao;
  
  @NotNull
  @Type(type = "uuid-char")
  private UUID chaveDeAcesso;
  
  @Length(max = 100)
  private String diretorioArquivo;  

  @NotNull
  @Column(name = "PERMITEACESSOSUPLENTEMESAVIRTUAL")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean permiteAcessoSuplenteMesaVirtual;

  /**
   * ColumnDefault only affects generated schema DDL; NotNull still checks the Java value, so
   * callers must set the flag.
   */
  @NotNull
  @Column(name = "IMPRIMIRFICHAAGRUPARPOROCORRENCIA")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  @ColumnDefault("0")
  private Boolean imprimirFichaAgruparPorOcorrencia;
  
  /**
   * The schema default is 25, and validation rejects values above 50, so 50 passes and 51 fails;
   * there is no lower bound.
   */
  @NotNull
  @Column(name = "QUANTIDADEARQUIVOSSIMULTANEOSUPLOAD")
  @ColumnDefault("25")
  @Max(value = 50)
  private Integer quantidadeArquivosSimultaneosUpload;
  
  @Length(max = 250)
  private String localBackup;
  
  private Timestamp dataUltimoBackup;
  
  /**
   * The day is stored by constant name, so renaming a DiasDaSemana constant breaks existing rows.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "DIABACKUP")
  private DiasDaSemana diaBackup;

  @Column(name = "TRAMITAENTREENTIDADES")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean tramitaEntreEntidades;
  
  @NotNull
  @Column(name = "PRAZOREQUERENTEEXTERNOTRAMITAR")
  @ColumnDefault("30")
  private Integer prazoRequerenteExternoTramitar;
  
  
}
