/*
 * Form object carrying one extra-data VO and a message list, both created empty so neither starts
 * null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.adicional.tela.web;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

@Data
public class AdicionalTelaWebFormulario {

  private AdicionalTelaWebVO adicionalTelaWeb;

  private EsMensagens esMensagens;

  public AdicionalTelaWebFormulario() {
    adicionalTelaWeb = new AdicionalTelaWebVO();
    esMensagens = new EsMensagens();
  }

}
