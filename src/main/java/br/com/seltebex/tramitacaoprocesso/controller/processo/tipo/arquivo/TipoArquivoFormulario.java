/*
 * Form carrying one TipoArquivoVO and its EsMensagens; the constructor fills both, so a new form
 * never has null parts, and Lombok supplies accessors, equality and toString.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class TipoArquivoFormulario {

  private TipoArquivoVO tipoArquivo;

  private EsMensagens esMensagens;

  public TipoArquivoFormulario() {
    this.tipoArquivo = new TipoArquivoVO();
    this.esMensagens = new EsMensagens();
  }

}
