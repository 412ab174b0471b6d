/*
 * Maps one row of DOCUMENTOCOMPARTILHADO: a VISUALIZAR or EDITAR grant to a PessoaModel over a
 * document, a virtual-desk drawer (gaveta) or a folder (pasta), with audit fields for creation,
 * update and logical deletion. The nivel column says which structure foreign key the row uses.
 * nivelEfetivo maps a null level to DOCUMENTO, and validarFksDoNivel checks that only the matching
 * foreign key is filled. ResolvedorAcessoDocumento reads the level, dataCriacao and dataExclusao
 * to rank rows.
 */
package br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado;

import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualGavetaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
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

@Entity
@Table(name = "DOCUMENTOCOMPARTILHADO")
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class DocumentoCompartilhadoModel implements EntidadeComLogEExclusaoLogica {
	/**
	 * Hibernate's UUID generator fills the id on persist, and "uuid-char" stores it as text rather
	 * than binary.
	 */
	@Id
	@Column(name = "IDDOCUMENTOCOMPARTILHADO")
	@GenericGenerator(name = "DocumentoCompartilhadoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "DocumentoCompartilhadoUUIDGenerator")
	@Type(type = "uuid-char")
	@EqualsAndHashCode.Include
	@Getter
	@Setter
	private UUID idDocumentoCompartilhado;

	@ManyToOne
	@JoinColumn(name = "IDDOCUMENTO")
	@Getter
	@Setter
	private DocumentoModel documento;

	@ManyToOne
	@JoinColumn(name = "IDLOCALTRAMITACAO")
	@Getter
	@Setter
	private LocalTramitacaoModel localTramitacao;

	/**
	 * Stored as the constant name, up to 20 characters. The column may be null, so callers should
	 * read the level through nivelEfetivo.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "NIVELCOMPARTILHAMENTO", length = 20)
	@Getter
	@Setter
	private NivelCompartilhamento nivel;

	/**
	 * The drawer and folder associations load lazily, while the other ManyToOne fields keep JPA's
	 * default eager fetch.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IDMESAVIRTUALGAVETA")
	@Getter
	@Setter
	private MesaVirtualGavetaModel mesaVirtualGaveta;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IDMESAVIRTUALPASTA")
	@Getter
	@Setter
	private MesaVirtualPastaModel mesaVirtualPasta;

	@NotNull
	@ManyToOne
	@JoinColumn(name = "IDPESSOA")
	@Getter
	@Setter
	private PessoaModel pessoa;

	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "TIPOACESSO")
	@Getter
	@Setter
	private TipoAcesso tipoAcesso;

	/**
	 * Has no NotNull, so it may be null, and no code shown here reads it.
	 */
	@Getter
	@Setter
	private Timestamp dataPrazoAcesso;

	@NotNull
	@Type(type = "uuid-char")
	@Getter
	@Setter
	private UUID idUsuarioCriador;

	@NotNull
	@Getter
	@Setter
	private Timestamp dataCriacao;

	@NotNull
	@Type(type = "uuid-char")
	@Getter
	@Setter
	private UUID idUsuarioAtualizador;

	@NotNull
	@Getter
	@Setter
	private Timestamp dataAtualizacao;

	/**
	 * This field and dataExclusao stay null until the row is logically deleted.
	 * ResolvedorAcessoDocumento skips any row whose dataExclusao is set.
	 */
	@Type(type = "uuid-char")
	@Getter
	@Setter
	private UUID idUsuarioExcluidor;

	@Getter
	@Setter
	private Timestamp dataExclusao;

	/** Registros sem nível informado são tratados como compartilhamento de DOCUMENTO. */
	public NivelCompartilhamento nivelEfetivo() {
		return nivel == null ? NivelCompartilhamento.DOCUMENTO : nivel;
	}

	/**
	 * Throws IllegalStateException unless the structure FKs fit the effective level: GAVETA needs
	 * only the drawer, PASTA only the folder, DOCUMENTO neither. For example, a row with a null
	 * nivel and a drawer set counts as DOCUMENTO and fails the third check. The documento
	 * reference is not checked here.
	 */
	public void validarFksDoNivel() {
		boolean temGaveta = mesaVirtualGaveta != null;
		boolean temPasta = mesaVirtualPasta != null;

		if (nivelEfetivo() == NivelCompartilhamento.GAVETA && (!temGaveta || temPasta)) {
			throw new IllegalStateException(
					"Compartilhamento de nível GAVETA deve preencher apenas mesaVirtualGaveta");
		}
		// A folder share must leave the drawer null, even when it is the folder's parent, or it
		// fails here.
		if (nivelEfetivo() == NivelCompartilhamento.PASTA && (!temPasta || temGaveta)) {
			throw new IllegalStateException(
					"Compartilhamento de nível PASTA deve preencher apenas mesaVirtualPasta, "
							+ "deixando mesaVirtualGaveta nula mesmo quando a gaveta-pai é conhecida");
		}
		if (nivelEfetivo() == NivelCompartilhamento.DOCUMENTO && (temGaveta || temPasta)) {
			throw new IllegalStateException(
					"Compartilhamento de nível DOCUMENTO se identifica pelo documento e "
							+ "não deve preencher FK de estrutura");
		}
	}
}
