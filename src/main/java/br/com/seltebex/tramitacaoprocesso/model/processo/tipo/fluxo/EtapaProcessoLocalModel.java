/*
 * Maps a row of ETAPAPROCESSOLOCAL that ties one flow step to one LocalTramitacaoModel, with
 * creation, update and deletion audit columns and an optional reception record. EtapaProcessoModel
 * loads these rows eagerly through its locais list, which joins on the same IDETAPAPROCESSO column
 * this class writes.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo;

import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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
@Table(name = "ETAPAPROCESSOLOCAL")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EtapaProcessoLocalModel implements EntidadeComLogEExclusaoLogica {

	/**
	 * Hibernate fills the UUID on persist and stores it as text; equals and hashCode use only this
	 * id, so their results change once the row is saved.
	 */
	@Id
	@GeneratedValue(generator = "EtapaProcessoLocalUUIDGenerator")
	@Type(type = "uuid-char")
	@GenericGenerator(name = "EtapaProcessoLocalUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@Column(name = "IDETAPAPROCESSOLOCAL")
	@EqualsAndHashCode.Include
	private UUID idEtapaProcessoLocal;

	/**
	 * The generated toString prints this step, whose own toString is fixed text, so printing a
	 * place never walks back into the step's locais.
	 */
	@ManyToOne
	@NotNull
	@JoinColumn(name = "IDETAPAPROCESSO")
	private EtapaProcessoModel etapaProcesso;

	@ManyToOne
	@NotNull
	@JoinColumn(name = "IDLOCALTRAMITACAO")
	private LocalTramitacaoModel localTramitacao;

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
	private RegistroRecepcaoModel registroRecepcao;

}
