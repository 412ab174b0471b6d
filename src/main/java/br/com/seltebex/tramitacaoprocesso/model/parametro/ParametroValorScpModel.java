/*
 * Read-only mapping of SCP55_CONFIG_PARAMETROVALOR, where each row holds one value of a
 * configuration parameter for an entity code and a year; the DAO reaches the parameter type
 * through the parametro join.
 */
package br.com.seltebex.tramitacaoprocesso.model.parametro;

import br.com.seltebex.tramitacaoprocesso.model.converter.StringToIntegerConverter;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Immutable;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Immutable
@Entity
@Table(name = "SCP55_CONFIG_PARAMETROVALOR")
public class ParametroValorScpModel {

    @Id
    @Column(name = "IDCONFIG_PARAMETROVALOR")
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "IDCONFIG_PARAMETRO")
    private ParametroScpModel parametro;

    private Integer codEntidade;
    private Integer exercicio;

    /**
     * The column holds text, and StringToIntegerConverter turns it into the Integer that the VO
     * receives.
     */
    @Convert(converter = StringToIntegerConverter.class)
    private Integer valor;
}
