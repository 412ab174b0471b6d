/*
 * JPA entity for the PESSOAJURIDICA table holding a legal person's registration numbers, trade
 * name, accountant contact and corporate purpose, keyed by the person code.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "PESSOAJURIDICA")
public class PessoaJuridicaModel {
    /**
     * The id has no generation strategy, so codPessoa must be set before the entity is persisted.
     */
    @Id
    @NotNull
    private Integer codPessoa;
    @NotNull
    @Length(max = 20)
    private String cnpj;
    @Length(max = 20)
    private String inscricaoEstadual;
    @Length(max = 20)
    private String inscricaoMunicipal;
    private Integer codResponsavel;
    @Length(max = 60)
    private String nomeFantasia;
    @Length(max = 80)
    private String nomeContador;
    @Length(max = 20)
    private String telefoneContador;
    /**
     * Not mapped to any column, so its value is lost when the entity is reloaded.
     */
    @Transient
    private Integer contadorCodigo;
    private Integer tipoOrgao;
    @Length(max = 2000)
    @Column(name = "OBJETOSOCIAL_OLD")
    private String objetoSocialOld;
    @Length(max = 4000)
    private String objetoSocial;

}
