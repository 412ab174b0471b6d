/*
 * Maps one attachment of a process to PROCESSOANEXO, with audit and logical-deletion columns. Its
 * content lives in one of two places: the anexo LOB, or a file named by nomeArqLocal under a
 * caller-given directory. getAnexo and getLenght choose the LOB when it is non-null and otherwise
 * go to the file. setAnexo writes only the file and the mime, leaving the LOB as it was. Equality
 * and hash code rest on the id alone.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.model.comum.GravaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.comum.RecuperaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormularioModel;
import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "PROCESSOANEXO")
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ProcessoAnexoModel implements EntidadeComLogEExclusaoLogica, AnexoWrapper {
  /**
   * Generated as a UUID on persist and stored as characters; this is the only field in equals and
   * hashCode.
   */
  @Id
  @Column(name = "IDPROCESSOANEXO")
  @GenericGenerator(name = "ProcessoAnexoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "ProcessoAnexoUUIDGenerator")
  @Type(type = "uuid-char")
  @EqualsAndHashCode.Include
  private UUID idProcessoAnexo;

  @NotNull
  @ManyToOne
  @JoinColumn(name = "IDPROCESSO")
  private ProcessoModel processo;

  /**
   * With the setter disabled, nothing in this class writes the LOB; setAnexo(String, String)
   * stores content in a file instead.
   */
  @Lob
  @Setter(AccessLevel.NONE)
  private byte[] anexo;

  @NotNull
  @Length(max = 250)
  private String nome;

  @NotNull
  @Length(max = 250)
  private String descricao;

  @NotNull
  @Length(max = 250)
  private String hashAnexo;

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
  @ManyToOne
  @JoinColumn(name = "IDETAPAPROCESSO")
  private EtapaProcessoModel etapaProcesso;

  private Integer codigo;

  @ManyToOne
  @JoinColumn(name = "IDPROCESSOOCORRENCIA")
  private ProcessoOcorrenciaModel processoOcorrencia;

  /**
   * Lazily loaded from the anexo field of each signature, and unlinking a signature does not
   * delete it.
   */
  @OneToMany(mappedBy = "anexo", orphanRemoval = false, fetch = FetchType.LAZY)
  private List<ProcessoAnexoAssinaturaModel> assinaturas;

  @Length(max = 100)
  private String nomeArqLocal;

  @Length(max = 100)
  private String mime;

  @ManyToOne
  @JoinColumn(name = "IDMODELOFORMULARIO")
  private ModeloFormularioModel modeloFormulario;

  /**
   * NumericBooleanType stores these flags as numbers, one for true and zero for false.
   */
  @NotNull
  @Column(name = "EXCLUIDO")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean excluido;

  @Column(name = "SINALIZADO")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean sinalizado;

  @Column(name = "PAGINADO")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean paginado;

  private Integer quantidadepaginas;

  @Column(name = "INACESSIVEL")
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean inacessivel;

  @Length(max = 100)
  @Column(name = "NOMEARQLOCALHISTORICO")
  private String nomeArqLocalHistorico;

  @Column
  @Type(type = "org.hibernate.type.NumericBooleanType")
  private Boolean modeloDocumento;

  /**
   * New instances start at PAdES level B unless set otherwise.
   */
  @Column(name = "NIVELPADES")
  @Enumerated(EnumType.STRING)
  private NivelPAdES nivelPades = NivelPAdES.B;

  /**
   * Unlike the other flags, this one has no NumericBooleanType and uses Hibernate's default
   * boolean mapping.
   */
  @Column(name = "VISUALIZAWEB")
  private Boolean visualizaWeb;

  @Type(type = "uuid-char")
  @Column(name = "IDPESSOAANEXO")
  private UUID idPessoaAnexo;

  /**
   * A LOB is decoded as ISO-8859-1, which gives one char per byte. Without a LOB, the result is
   * rebuilt as the mime, a comma, then the file content, matching the text that setAnexo splits.
   */
  @Override
  public String getAnexo(final String diretorio) {
    return anexo != null ?
            new String(anexo, StandardCharsets.ISO_8859_1)
            : this.mime + "," + new RecuperaArquivo().downloadBackup(this.nomeArqLocal, diretorio);
  }

  /**
   * Returns null when the LOB holds the content, so a length is reported only for file-stored
   * attachments.
   */
  public Integer getLenght(final String diretorio) {
    return anexo != null ? null : new RecuperaArquivo().getLenght(this.nomeArqLocal, diretorio);
  }

  /**
   * Throws NullPointerException on a null anexo. The name is passed to the file writer, so set
   * nome first.
   */
  public void setAnexo(final String anexo, final String diretorio) {
    // Everything before the first comma becomes the mime: for "x,yyy" it is "x". Text without a
    // comma becomes the mime whole.
    this.mime = anexo.split(",")[0];
    this.nomeArqLocal = new GravaArquivo().gravarArquivo(anexo, this.nome, diretorio);
  }

  /**
   * True only when the attachment is linked to a form template.
   */
  public boolean isFormulario() {
    return getModeloFormulario() != null;
  }

  /**
   * Satisfies AnexoWrapper by exposing the entity id.
   */
  @Override
  public UUID getId() {
    return idProcessoAnexo;
  }
}
