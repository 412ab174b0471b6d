/*
 * Holds display data for a signature decree article, with the creation time as formatted text. It
 * is built either from the stored ArtigoDecretoAssinaturaModel, copying its fields, or from a
 * description alone, which marks the article current and stamps it with the present time.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.Date;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ArtigoDecretoVO {

  private UUID idArtigoDecretoAssinatura;

  private String descricao;

  private Boolean vigente;

  private String dataCriacao;

  /**
   * Formats the creation time explicitly, while the other constructor uses TreatDate.getDataEHora.
   * The two paths can yield different text.
   */
  public ArtigoDecretoVO(ArtigoDecretoAssinaturaModel artigoDecreto) {
    this.idArtigoDecretoAssinatura = artigoDecreto.getIdArtigoDecretoAssinatura();
    this.descricao = artigoDecreto.getDescricao();
    this.vigente = artigoDecreto.getVigente();
    this.dataCriacao = TreatDate.getDate(artigoDecreto.getDataCriacao(), "dd/MM/yyyy HH:mm");
  }

  public ArtigoDecretoVO(String descricao) {
    this.descricao = descricao;
    // An article built from text alone is treated as in force and has no identifier, because
    // idArtigoDecretoAssinatura stays null.
    this.vigente = true;
    this.dataCriacao = TreatDate.getDataEHora(new Date());
  }

  /**
   * Delegates to the description constructor, so the result is still marked vigente, carries the
   * current time and has a null id.
   */
  public static ArtigoDecretoVO obterEmBranco() {
    return new ArtigoDecretoVO("");
  }

}
