/*
 * Copies form data from a PessoaVO onto a PessoaScpModel, which is either a new model (nova) or
 * one already loaded (existente). The step methods change that single model in place and return
 * the builder, so calls can be chained in any order. build returns the same instance, so with
 * existente the caller's model is itself changed. The nova flag limits the creation-only fields to
 * new records.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

public class PessoaScpBuilder {

  private PessoaScpModel pessoa;
  private PessoaVO pessoaVo;
  /**
   * Stays false when the builder is made through existente, so creation fields are left as they
   * were.
   */
  private boolean nova;

  private PessoaScpBuilder(PessoaVO pessoaVo) {
    this.pessoa = new PessoaScpModel();
    this.nova = true;
    this.pessoaVo = pessoaVo;
  }

  private PessoaScpBuilder(PessoaScpModel pessoa, PessoaVO pessoaVo) {
    this.pessoa = pessoa;
    this.pessoaVo = pessoaVo;
  }

  public static PessoaScpBuilder nova(PessoaVO pessoaVo) {
    return new PessoaScpBuilder(pessoaVo);
  }

  public static PessoaScpBuilder existente(PessoaScpModel pessoa, PessoaVO pessoaVo) {
    return new PessoaScpBuilder(pessoa, pessoaVo);
  }

  public PessoaScpBuilder comEmail() {
    pessoa.setEmail(pessoaVo.getEmail());

    return this;
  }

  public PessoaScpBuilder tipoPessoa(TipoPessoa tipoPessoa) {
    pessoa.setTipoPessoa(tipoPessoa);
    // The site is kept only for JURIDICA. Any other type, or null, clears enderecoWeb.
    pessoa.setEnderecoWeb(TipoPessoa.JURIDICA.equals(tipoPessoa) ? pessoaVo.getSite() : null);

    return this;
  }

  public PessoaScpBuilder dadosComuns() {
    // Creation date and the NFS-e user flag "0" are set only for a new model, so an edit never
    // resets them.
    if (nova) {
      pessoa.setDataCriacao(TreatDate.getAgoraTimestamp());
      pessoa.setIsUsuarioNfsE("0");
    }
    pessoa.setBairro(pessoaVo.getBairro());
    pessoa.setCelular(pessoaVo.getCelular());
    pessoa.setCep(pessoaVo.getCep());
    pessoa.setCidade(pessoaVo.getCidade());
    pessoa.setComplemento(pessoaVo.getComplemento());
    pessoa.setEndereco(pessoaVo.getEndereco());
    pessoa.setNome(pessoaVo.getNome());
    pessoa.setNumero(pessoaVo.getNumero());
    pessoa.setTelefone(pessoaVo.getTelefone());
    pessoa.setUf(pessoaVo.getUf());
    // The update timestamp is refreshed on every call, for both new and existing models.
    pessoa.setDataAtualizacao(TreatDate.getAgoraTimestamp());

    return this;
  }

  /**
   * No checks are made here, so fields whose step was never called keep their previous values.
   */
  public PessoaScpModel build() {
    return pessoa;
  }
}
