/*
 * Read-only JPA mapping of SCP55_CONFIG_PARAMETRO that links a numeric id to a blocking-parameter
 * type; Immutable makes Hibernate skip update checks on loaded rows.
 */
package br.com.seltebex.tramitacaoprocesso.model.parametro;

import br.com.seltebex.tramitacaoprocesso.controller.parametro.TpParametroBloqueioCadastroScp;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Immutable;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Immutable
@Entity
@Table(name = "SCP55_CONFIG_PARAMETRO")
public class ParametroScpModel {

    @Id
    @Column(name = "IDCONFIG_PARAMETRO")
    private Integer id;

    /**
     * The code column holds the constant's name, which the DAO's IN filter matches.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "CODPARAMETRO")
    private TpParametroBloqueioCadastroScp tipoParametro;
}
