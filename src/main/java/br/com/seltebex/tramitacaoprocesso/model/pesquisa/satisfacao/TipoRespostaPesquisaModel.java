/*
 * JPA entity for an answer type, keyed by an integer id that the entity itself does not generate.
 * It holds a required name and description of up to 250 characters each.
 */
package br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TIPORESPOSTAPESQUISA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TipoRespostaPesquisaModel {
    /**
     * No generator is declared, so the id must be set before the entity is persisted.
     */
    @Id
    @Column(name = "IDTIPORESPOSTAPESQUISA")
    @EqualsAndHashCode.Include
    private Integer idTipoRespostaPesquisa;
    @NotNull
    @Length(max = 250)
    private String nome;
    @NotNull
    @Length(max = 250)
    private String descricao;
}
