/*
 * Lists the process actions that get logged, each paired with the label that report rows show
 * through getValor.
 */
package br.com.seltebex.tramitacaoprocesso.controller.log;

public enum LogProcessoAcoes {

  ABERTURA("Criação do Processo"),
  EXIBICAO("Acesso"),
  IMPRESSAO("Impressão"),
  TRAMITACAO("Tramitação");

  private final String valor;

  LogProcessoAcoes(final String texto) {
    this.valor = texto;
  }

  public String getValor() {
    return valor;
  }
}
