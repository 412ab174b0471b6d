/*
 * Moves a person's link to a routing local between model and form. The constructor reads the
 * link's code and type from the link model and the name from a separate person model. The populate
 * method writes a person and the form's chosen type back onto a link model.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.TipoPessoaTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Pessoa vinculada a um local de tramitação: código da pessoa e tipo (1 responsável, 2 suplente).
 */
@Data
@NoArgsConstructor
public class LocalTramitacaoPessoaVO {

    private UUID id;
    private Integer codigo;
    private String nome;
    private Integer tipo;

    public LocalTramitacaoPessoaVO(LocalTramitacaoPessoaModel localTramitacaoPessoa, PessoaScpModel pessoa) {
        this.id = localTramitacaoPessoa.getIdLocalTramitacaoPessoa();
        // codigo comes from the link's own person, so that person must be set; nome comes only
        // from the pessoa argument and stays null when it is null.
        this.codigo = localTramitacaoPessoa.getPessoa().getCodigo();
        if (pessoa != null) {
            this.nome = pessoa.getNome();
        }
        if (localTramitacaoPessoa.getTipo() != null) {
            // tipo stays null when the link has no type; otherwise it holds the type's id.
            this.tipo = localTramitacaoPessoa.getTipo().getIdTipoPessoaTramitacao();
        }
    }

    /**
     * Links the given person and the form's type to the model and returns that same instance.
     */
    public LocalTramitacaoPessoaModel popularLocalTramitacaoModelAtravesDoFormulario(LocalTramitacaoPessoaModel localTramitacaoPessoa, PessoaModel pessoa) {
        localTramitacaoPessoa.setPessoa(pessoa);
        // Scans every TpPessoaTramitacao for the one whose valor equals tipo, so tipo 2 sets the
        // type built from the value with valor 2; a null or unmatched tipo leaves the model's type
        // as it was.
        for (TpPessoaTramitacao tipoPessoa : TpPessoaTramitacao.values()) {
            if (this.tipo != null && tipoPessoa.valor() == this.tipo) {
                localTramitacaoPessoa.setTipo(TipoPessoaTramitacaoModel.from(tipoPessoa));
            }
        }
        return localTramitacaoPessoa;
    }

}
