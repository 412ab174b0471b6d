/*
 * JPA entity for table SCP55_CONTRATOATOANEXO that holds one file attached to a contract act, with
 * its name, link and flags, tied many-to-one to its ContratoAtoModel.
 */
package br.com.seltebex.tramitacaoprocesso.model.licitacao;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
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
@Table(name="SCP55_CONTRATOATOANEXO")
public class Scp55ContratoAtoAnexoModel {

	
	@Id
	private Integer idContratoAtoAnexo ;
	    
	/**
	 * Fetched lazily and excluded from the Lombok-generated equals, hashCode and toString, so
	 * those methods never read the act.
	 */
	@NotNull
	@ManyToOne(fetch = FetchType.LAZY) 
	@JoinColumn(name = "IDCONTRATOATO", referencedColumnName = "IDCONTRATOATO")
	@ToString.Exclude @EqualsAndHashCode.Exclude
	private ContratoAtoModel contratoAto;
	  
	private byte [ ] arquivo;  
	
	private String nomeArquivo;
	
	/**
	 * Kept as a String here, while Scp55ContratoAnexoModel maps its publish flag as a Boolean.
	 */
	private String ehParaPublicar;
	
	private String ehDocumentoAed;
	
	private String nomeLink;
	
	private String link;
	
}
