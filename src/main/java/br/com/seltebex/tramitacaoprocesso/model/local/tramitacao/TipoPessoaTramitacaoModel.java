/*
 * Maps the TIPOPESSOATRAMITACAO lookup table of person roles. Its id is assigned rather than
 * generated, and from turns a TpPessoaTramitacao value into an unsaved instance that carries the
 * value's number as id and its description.
 */
package br.com.seltebex.tramitacaoprocesso.model.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.TpPessoaTramitacao;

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
@Table(name = "TIPOPESSOATRAMITACAO")
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Getter
@Setter
public class TipoPessoaTramitacaoModel {
    
    @Id
    private Integer idTipoPessoaTramitacao;

    @NotNull
    @Length(max = 255)
    private String descricao;

    /**
     * No null check is made, so a null argument throws NullPointerException at descricao().
     */
    public static TipoPessoaTramitacaoModel from(TpPessoaTramitacao tipoPessoa){
        TipoPessoaTramitacaoModel tipo = new TipoPessoaTramitacaoModel();
        tipo.setDescricao(tipoPessoa.descricao());
        tipo.setIdTipoPessoaTramitacao(tipoPessoa.valor());
        return tipo;
    }
}
