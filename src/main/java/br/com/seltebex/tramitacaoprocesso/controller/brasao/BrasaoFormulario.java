package br.com.seltebex.tramitacaoprocesso.controller.brasao;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

@Data
public class BrasaoFormulario {

  /**
   * Null when the client has no coat of arms.
   */
  private BrasaoVO brasao;

  private EsMensagens esMensagens = new EsMensagens();

}
