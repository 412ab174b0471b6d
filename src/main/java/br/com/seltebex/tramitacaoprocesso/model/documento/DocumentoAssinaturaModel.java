/*
 * JPA entity for DOCUMENTOASSINATURA that records one signature on a document. It stores who signs
 * (person, signer group or free-text signer), the certificate data, the raw signature bytes,
 * whether the signature is required or was rejected, and the e-mail used to request it. Audit
 * fields cover creation, update and exclusion. As an AnexoAssinaturaWrapper it exposes its
 * document as the signed attachment. Equality and hashing use only the generated id.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinanteModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "DOCUMENTOASSINATURA")
public class DocumentoAssinaturaModel implements EntidadeComLogEExclusaoLogica, AnexoAssinaturaWrapper
{
	@Id
	@EqualsAndHashCode.Include
	@Column(name="IDDOCUMENTOASSINATURA")
	@GenericGenerator(
			  name = "DocumentoAssinaturaUUIDGenerator"
			, strategy = "org.hibernate.id.UUIDGenerator"
			)
	@GeneratedValue(generator = "DocumentoAssinaturaUUIDGenerator")
    @Type(type = "uuid-char")
	private UUID idDocumentoAssinatura;

	/**
	 * Left out of the generated toString, so printing a signature does not print its document.
	 */
	@ManyToOne
	@JoinColumn(name="IDDOCUMENTO")
	@ToString.Exclude
	private DocumentoModel documento;

	@ManyToOne
	@JoinColumn(name="IDPESSOA")
	private PessoaModel pessoa;

	@ManyToOne
	@JoinColumn(name="IDGRUPOASSINANTE")
	private GrupoAssinanteModel grupoAssinante;

	@Length(max=250)
	private String assinante;

	@Length(max=250)
	private String emissor;

	private Timestamp inicioValidade;

	private Timestamp fimValidade;

	@Length(max=250)
	private String hashAnexoAssinado;

	/**
	 * Raw signature bytes, mapped as a large object.
	 */
	@Lob
	private byte[] assinatura;

	/**
	 * Stored as a numeric 0/1 column and must not be null. The same mapping applies to
	 * assinaturaRejeitada.
	 */
	@NotNull
	@Column(name = "OBRIGATORIO")
	@Type(type = "org.hibernate.type.NumericBooleanType")
	private Boolean obrigatorio;

	private Timestamp dataAssinatura;

	private Timestamp dataVisualizado;

	@ManyToOne
	@JoinColumn(name="IDARTIGODECRETOASSINATURA")
	private ArtigoDecretoAssinaturaModel artigoDecretoAssinatura;

	@NotNull
	@Column(name = "ASSINATURAREJEITADA")
	@Type(type = "org.hibernate.type.NumericBooleanType")
	private Boolean assinaturaRejeitada;

	private String motivoassinaturaRejeitada;

	private Integer matricula;

	private String email; // e-mail que será ou foi enviado pedindo assinatura

	private String assuntoEmail;

	@Type(type = "text")
	private String corpoEmail;

	/*
	 * Caso o anexo que foi assinado seja um anexo local ao servidor,
	 * 		então o nome do arquivo é armazenado.
	 *
	 * Caso contrário, esse campo ficará NULL e o hashAnexoAssinado
	 * 		será preenchido.
	 */
	private String nomeArqLocal;

	/**
	 * The creator and creation time are required. The updater, exclusion user and their timestamps
	 * may stay null until those fields are set.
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

	/**
	 * Returns the owning document as the attachment wrapper, or null when no document is linked.
	 */
	@Override
	public AnexoWrapper getAnexoWrapper() {
		return documento;
	}
}
