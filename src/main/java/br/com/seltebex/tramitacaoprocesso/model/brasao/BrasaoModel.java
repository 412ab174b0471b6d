/*
 * Maps the BRASAO table as a JPA entity: one image per row with its client, display name, print
 * flags and audit columns. A static method loads a logo bundled on the classpath. Lombok generates
 * the accessors. toString leaves out the image bytes, and equality uses only the generated id.
 */
package br.com.seltebex.tramitacaoprocesso.model.brasao;

import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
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
 * The client's coat of arms printed on reports and signed documents (table BRASAO, update 275).
 */
@Entity
@Table(name = "BRASAO")
@Getter
@Setter
@ToString(exclude = "imagem")
@EqualsAndHashCode(of = "idBrasao")
public class BrasaoModel implements EntidadeComLogEExclusaoLogica {

  /**
   * Hibernate generates this key as a random UUID on persist and stores it as text.
   */
  @Id
  @Column(name = "IDBRASAO")
  @GenericGenerator(name = "BrasaoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
  @GeneratedValue(generator = "BrasaoUUIDGenerator")
  @Type(type = "uuid-char")
  private UUID idBrasao;
  /**
   * Stored as text like the key, and required by Bean Validation.
   */
  @NotNull
  @Type(type = "uuid-char")
  private UUID idCliente;
  @Length(max = 250)
  private String nomeEntidade;
  @NotNull
  @Length(max = 250)
  private String nome;
  /**
   * The whole image is held in memory with the entity.
   */
  @NotNull
  @Lob
  private byte[] imagem;
  @Length(max = 150)
  private String mimeArquivo;
  /**
   * SimNao is stored as the enum constant's name, not its ordinal, so reordering the constants
   * doesn't change what the stored data means.
   */
  @NotNull
  @Enumerated(EnumType.STRING)
  private SimNao impressaoCabecalho;
  /**
   * Stored as the constant's name, like impressaoCabecalho.
   */
  @NotNull
  @Enumerated(EnumType.STRING)
  private SimNao impressaoMarcaDagua;
  @NotNull
  @Type(type = "uuid-char")
  private UUID idUsuarioCriador;
  /**
   * The creator and creation time are required. The updater, update time, remover and removal time
   * that follow may be null.
   */
  @NotNull
  private Timestamp dataCriacao;
  @Type(type = "uuid-char")
  private UUID idUsuarioAtualizador;
  private Timestamp dataAtualizacao;
  @Type(type = "uuid-char")
  private UUID idUsuarioExcluidor;
  private Timestamp dataExclusao;

  /**
   * The default logo (RelatorioControlador.LOGO_SELTEBEX on the classpath) used when the client has
   * no coat of arms; null when that resource is absent.
   */
  public static byte[] getLogoSeltebex() {
    // The stream is looked up through RelatorioControlador's class, so the form of the constant's
    // path decides where on the classpath it is found. try-with-resources closes the stream.
    try (InputStream logo = RelatorioControlador.class.getResourceAsStream(RelatorioControlador.LOGO_SELTEBEX)) {
      // Reads the whole resource on every call. Nothing is cached, so each caller gets a new
      // array.
      return logo == null ? null : logo.readAllBytes();
    } catch (IOException e) {
      // A read failure is rethrown unchecked, so callers need no throws clause.
      throw new UncheckedIOException(e);
    }
  }

}
