/*
 * Maps a folder inside a virtual-desk drawer to table MESAVIRTUALPASTA. Each folder must belong to
 * exactly one drawer through the IDMESAVIRTUALGAVETA column, which this entity owns. Documents
 * point back to the folder from their own side. New instances start with the color #3366ff, which
 * is overwritten when the folder is loaded from a row.
 */
package br.com.seltebex.tramitacaoprocesso.model.mesavirtual;

import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@lombok.Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "MESAVIRTUALPASTA")
public class MesaVirtualPastaModel implements EntidadeComLogEExclusaoLogica{
	
	/**
	 * Generated UUID stored as text; it is the only member used by equals and hashCode.
	 */
	@Id
	@Column(name = "IDMESAVIRTUALPASTA")
	@GenericGenerator(name = "MesaVirtualPastaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "MesaVirtualPastaUUIDGenerator")
	@Type(type="uuid-char")
	@EqualsAndHashCode.Include
	private UUID idMesaVirtualPasta;
		
	/**
	 * Nome da pasta.
	 */
	@Length(max = 250)
	private String nome;
	
	/**
	 * Cor da pasta.
	 */
	@Length(max = 50)
	private String cor = "#3366ff";
	
	/**
	 * Owning side of the drawer's pastas list, so setting this field is what persists a folder's
	 * drawer. toString prints the drawer, and it ends there because the drawer omits its folders.
	 */
	@NotNull
	@ManyToOne
    @JoinColumn(name = "IDMESAVIRTUALGAVETA")
	private MesaVirtualGavetaModel mesaVirtualGaveta;
	
	/**
	 * Inverse side keyed by each document's mesaVirtualPasta field; changing only this list does
	 * not change the database.
	 */
	@OneToMany(mappedBy = "mesaVirtualPasta")
	private List<DocumentoModel> documentos;
		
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
	 * The deleter and deletion date are nullable, as in the drawer.
	 */
	@Type(type="uuid-char")
	private UUID idUsuarioExcluidor;
	
	private Timestamp dataExclusao;
}
