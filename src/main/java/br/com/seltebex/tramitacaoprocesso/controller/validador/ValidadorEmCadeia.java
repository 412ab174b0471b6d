package br.com.seltebex.tramitacaoprocesso.controller.validador;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.mensagem.TipoMensagem;

import java.util.ArrayList;
import java.util.List;

/**
 * Validador que encadeia múltiplos validadores.
 * 
 * <p>Exemplo: new ValidadorEmCadeia&lt;String&gt;()
 *     .adicionar(VALIDADORES_STRING.naoNulo())
 *     .adicionar(VALIDADORES_STRING.naoEmBranco())
 *     .adicionar(VALIDADORES_STRING.ehStringBase64())
 *     .validar("string parâmetro", "Base 64 imagem", esMensagens);
 * 
 * <p>Esta classe gerencia uma cadeia de validadores que podem ser executados sequencialmente.
 * 
 * @param <T> Tipo do valor a ser validado
 */
public class ValidadorEmCadeia<T> {

  /**
   * Validators run in insertion order, and adicionar does not skip duplicates.
   */
  private final List<Validador<? super T>> validadores = new ArrayList<>();
  /**
   * Off by default, so every validator runs even after a failure.
   */
  private boolean interromperAoFalhar = false;

  /**
   * Adiciona um validador à cadeia.
   *
   * @param validador O validador a ser adicionado
   * @return Esta cadeia de validadores para encadeamento de métodos
   */
  public ValidadorEmCadeia<T> adicionar(final Validador<? super T> validador) {
    validadores.add(validador);
    return this;
  }

  /**
   * Define se a execução da cadeia deve ser interrompida quando um validador falha.
   *
   * @param interromperAoFalhar Se true, a cadeia interrompe na primeira falha
   * @return Esta cadeia de validadores para encadeamento de métodos
   */
  public ValidadorEmCadeia<T> interromperAoFalhar(final boolean interromperAoFalhar) {
    this.interromperAoFalhar = interromperAoFalhar;
    return this;
  }

  /**
   * Executa todos os validadores na cadeia. Por padrão, gera uma mensagem de erro.
   *
   * @param valor O valor a validar
   * @param nomeCampo O nome do campo para mensagens de erro
   * @param esMensagens Mensagens usadas para criar o response
   */
  public void validar(final T valor, final String nomeCampo, final EsMensagens esMensagens) {
    // Shorthand that reports failures as ERRO and passes no comparativo.
    validar(valor, nomeCampo, esMensagens, TipoMensagem.ERRO);
  }

  /**
   * Executa todos os validadores na cadeia.
   *
   * @param valor O valor a validar
   * @param nomeCampo O nome do campo para mensagens de erro
   * @param esMensagens Mensagens usadas para criar o response
   * @param erroOuAviso Se em caso de falha gera uma mensagem de erro ou aviso
   */
  public void validar(final T valor, final String nomeCampo, final EsMensagens esMensagens,
      TipoMensagem erroOuAviso) {
    for (final Validador<? super T> validador : validadores) {
      // comparativo is always null here, so validators that read it, such as tamanhoMaximo, need
      // the five-argument overload.
      validador.validar(valor, nomeCampo, esMensagens, erroOuAviso, null);

      // contemErro looks at the whole esMensagens, so an error that existed before this call stops
      // the chain right after the first validator.
      if (interromperAoFalhar && esMensagens.contemErro()) {
        break;
      }
    }
  }

  /**
   * Executa todos os validadores na cadeia.
   * 
   * @param valor O valor a validar
   * @param nomeCampo O nome do campo para mensagens de erro
   * @param esMensagens Mensagens usadas para criar o response
   * @param erroOuAviso Se em caso de falha gera uma mensagem de erro ou aviso
   * @param comparativo Valor comparativo usado em alguns casos, pode gerar uma excessão se houver
   *     tipos incompatíveis entre valor parâmetro e comparativo
   */
  public void validar(T valor, String nomeCampo, EsMensagens esMensagens, TipoMensagem erroOuAviso,
      T comparativo) {
    // This is the same loop as the four-argument overload, except that comparativo is passed
    // through to every validator.
    for (final Validador<? super T> validador : validadores) {
      validador.validar(valor, nomeCampo, esMensagens, erroOuAviso, comparativo);

      if (interromperAoFalhar && esMensagens.contemErro()) {
        break;
      }
    }
  }
}
