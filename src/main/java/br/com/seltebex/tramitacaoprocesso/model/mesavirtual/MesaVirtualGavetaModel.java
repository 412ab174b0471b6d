/*
 * Maps a drawer of a virtual desk to table MESAVIRTUALGAVETA; the drawer groups folders. The
 * drawer holds no foreign key to its folders: each MesaVirtualPastaModel row points back through
 * IDMESAVIRTUALGAVETA. A folder therefore changes drawer only when its own mesaVirtualGaveta field
 * is set. The creator, creation date, updater and update date are required; the deleter and
 * deletion date may stay null.
 */
package br.com.seltebex.tramitacaoprocesso.model.mesavirtual;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.ColumnDefault;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@lombok.Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "MESAVIRTUALGAVETA")
public class MesaVirtualGavetaModel implements EntidadeComLogEExclusaoLogica{
	
	/**
	 * Hibernate generates the UUID on insert and stores it as text. It is the only field used by
	 * equals and hashCode.
	 */
	@Id
	@Column(name = "IDMESAVIRTUALGAVETA")
	@GenericGenerator(name = "MesaVirtualGavetaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "MesaVirtualGavetaUUIDGenerator")
	@Type(type="uuid-char")
	@EqualsAndHashCode.Include
	private UUID idMesaVirtualGaveta;
	
	@Type(type="uuid-char")
	private UUID idCliente;
		
	/**
	 * Nome da gaveta.
	 */
	@Length(max = 250)
	private String nome;
	
	/**
	 * Cor da gaveta.
	 */
	@Length(max = 10)
	private String cor;
		
	/**
	 * Optional many-to-one, so IDLOCALTRAMITACAO may be null and many drawers may share one local.
	 */
	@ManyToOne
    @JoinColumn(name = "IDLOCALTRAMITACAO")
	private LocalTramitacaoModel localTramitacao;
	
	/**
	 * Tipo da gaveta.
	 */
	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name = "TIPOREGISTRO")
	private TipoRegistro tipoRegistro;
	
	/**
	 * Id do usuário da gaveta.
	 */
	@Type(type="uuid-char")
	private UUID idUsuario;
	
	/**
	 * Indicação se a gaveta é particular.
	 */
	@NotNull
	@Column(name = "PARTICULAR")
	@Type(type="org.hibernate.type.NumericBooleanType")
	@ColumnDefault("0")
	private Boolean particular;
	
	/**
	 * Inverse side of the relationship, so adding to this list alone writes nothing. It is
	 * excluded from toString because each folder prints its drawer; including the list here would
	 * recurse without end.
	 */
	@OneToMany(mappedBy = "mesaVirtualGaveta")
	@ToString.Exclude
	private List<MesaVirtualPastaModel> pastas;
	
	@NotNull
	@Type(type="uuid-char")
	private UUID idUsuarioCriador;
	
	@NotNull
	private Timestamp dataCriacao;
	
	@NotNull
	@Type(type="uuid-char")
	private UUID idUsuarioAtualizador;
	
	@NotNull
	private Timestamp dataAtualizacao;
	
	/**
	 * Nullable, unlike the creator and updater ids.
	 */
	@Type(type="uuid-char")
	private UUID idUsuarioExcluidor;
	
	private Timestamp dataExclusao;
}
