/*
 * A JPA entity for a CIDADEIBGE row, keyed by IBGE code. equals and hashCode use only that code,
 * and uf is stored as the constant name, for example "SP".
 */
package br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.text.WordUtils;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "CIDADEIBGE")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class CidadeIbgeModel {
	
	@Id
	@Column(name = "CODIGOIBGE")
	@EqualsAndHashCode.Include
	private int codigoIbge;
	
	@NotNull
	@Length(max = 100)
	private String nomeMunicipio;
	
	@NotNull
	@Enumerated(EnumType.STRING)
	@Column(name= "UF")
	private EstadoBrasil uf;

    /**
     * Overrides the Lombok getter and returns the name in title case, so "SAO JOSE DOS CAMPOS"
     * becomes "Sao Jose Dos Campos". The stored field is not changed.
     */
    public String getNomeMunicipio() {
        return WordUtils.capitalizeFully(nomeMunicipio);
    }
	
}
