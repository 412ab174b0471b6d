/*
 * Lists the two kinds of person tied to a processing location, each with a numeric id and a
 * display label, and converts a TipoPessoaTramitacaoModel to one of them by its id.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.TipoPessoaTramitacaoModel;

public enum TpPessoaTramitacao {

  RESPONSAVEL(1, "Responsável"),
  SUPLENTE(2, "Suplente");

  private final int valor;
  private final String descricao;

  private TpPessoaTramitacao(int valor, String descricao) {
    this.valor = valor;
    this.descricao = descricao;
  }

  public int valor() {
    return this.valor;
  }

  public String descricao() {
    return this.descricao;
  }

  public static String descricao(TipoPessoaTramitacaoModel model) {
    TpPessoaTramitacao type = TpPessoaTramitacao.from(model);
    return type != null ? type.descricao() : "";
  }

  /**
   * Ids are matched by literal cases, so a new constant needs a case here too. Any other id gives
   * null, which descricao turns into an empty string.
   */
  public static TpPessoaTramitacao from(TipoPessoaTramitacaoModel model) {

    switch (model.getIdTipoPessoaTramitacao()) {
      case 1:
        return RESPONSAVEL;
      case 2:
        return SUPLENTE;
      default:
        return null;
    }
  }

}
