/*
 * JPA entity mapped to table CONTRATOATO, keyed by idContratoAto; Bean Validation requires both
 * the id and the act number to be present.
 */
package br.com.seltebex.tramitacaoprocesso.model.licitacao;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

@Entity
@Table(name = "CONTRATOATO")
public class ContratoAtoModel {

	@Id
	@NotNull 
	private Integer idContratoAto ;
		
	@NotNull
	private Integer numeroContratoAto ;

}
