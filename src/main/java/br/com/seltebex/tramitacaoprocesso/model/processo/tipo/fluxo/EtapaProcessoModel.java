/*
 * Maps a flow step (ETAPAPROCESSO) of a TipoFluxoProcessoModel: its code, phase, name, time
 * bounds, stage, sequence, yes/no behaviour flags, optional icon and the places it applies to. The
 * stage and flags are enums saved by constant name, so reordering their constants keeps stored
 * values valid but renaming does not. Places are EtapaProcessoLocalModel rows fetched together
 * with the step. Audit columns record who created, changed and deleted the step and when; only the
 * creation pair is required.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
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

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "ETAPAPROCESSO")
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EtapaProcessoModel implements EntidadeComLogEExclusaoLogica {

	/**
	 * Generated UUID stored as text and the only field in equals and hashCode, so those results
	 * change when Hibernate assigns the id on persist.
	 */
	@Id
	@GeneratedValue(generator = "EtapaProcessoUUIDGenerator")
	@Type(type = "uuid-char")
	@GenericGenerator(name = "EtapaProcessoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@Column(name = "IDETAPAPROCESSO")
	@EqualsAndHashCode.Include
	private UUID idEtapaProcesso;

	@ManyToOne
	@NotNull
	@JoinColumn(name = "IDTIPOFLUXOPROCESSO")
	private TipoFluxoProcessoModel tipoFluxoProcesso;

	@NotNull
	private Integer codigo;

	@NotNull
	@Length(max = 255)
	private String fase;

	@NotNull
	@Length(max = 255)
	private String nome;

	@NotNull
	private Integer tempoMinimo;

	@NotNull
	private Integer tempoMaximo;

	/**
	 * Saved as the EtapaProcesso constant name, such as TRAMITACAO, not its ordinal, so getOrdem
	 * can change without touching stored rows.
	 */
	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "ETAPA")
	private EtapaProcesso etapa;

	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "INDEFIRIR")
	private SimNao indefirir;

	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "CONCLUIR")
	private SimNao concluir;

	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "TODOSLOCAIS")
	private SimNao todosLocais;

	@NotNull
	private Integer sequencia;

	// Log
	@Type(type = "uuid-char")
	@NotNull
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
	@Getter
	@Setter
	private RegistroRecepcaoModel registroRecepcao;

	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "ANEXARARQUIVO")
	private SimNao anexarArquivo;

	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "PERMITEASSINATURA")
	private SimNao permiteAssinatura;

	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "OBRIGAASSINATURA")
	private SimNao obrigaAssinatura;
	
	/**
	 * Fetched with every load of a step; because orphanRemoval is false, dropping an element from
	 * this list does not delete its EtapaProcessoLocalModel row.
	 */
	@OneToMany(orphanRemoval=false, fetch=FetchType.EAGER)
	@JoinColumn(name = "IDETAPAPROCESSO")
	private List<EtapaProcessoLocalModel> locais;

	/**
	 * Holds the file name that goes with the icon bytes below; it is capped at 250 characters,
	 * unlike the 255 allowed for fase and nome.
	 */
	@Length(max = 250)
	private String nomeIcone;

	@Lob
	private byte[] icone;
	
	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "OBRIGAANEXO")
	private SimNao obrigaAnexo;

	// Lists no fields, so the locais relation is not walked back
	@Override
	public String toString() {
		return "EtapaProcessoModel{}";
	}

}
