/*
 * JPA entity for table SCP55_CONTRATOANEXO that holds one file attached to a contract: the stored
 * bytes, the file name, a publish flag and a link name, tied many-to-one to its ContratoModel.
 */
package br.com.seltebex.tramitacaoprocesso.model.licitacao;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter 
@EqualsAndHashCode
@ToString
@Entity
@Table(name="SCP55_CONTRATOANEXO")
public class Scp55ContratoAnexoModel {

	@Id
	private Integer idContratoAnexo;
	
	/**
	 * Fetched lazily and excluded from the Lombok-generated equals, hashCode and toString, so
	 * those methods never read the contract.
	 */
	@NotNull
	@ManyToOne(fetch = FetchType.LAZY) 
	@JoinColumn(name = "IDCONTRATO", referencedColumnName = "IDCONTRATO")
	@ToString.Exclude @EqualsAndHashCode.Exclude
	private ContratoModel contrato;
	
	@Lob
	private byte[] arquivo;
	
	private String nomeArquivo;
	
	private Boolean ehParaPublicar;
	
	private String nomeLink;
	
}
