package br.com.seltebex.tramitacaoprocesso.controller.validador;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.mensagem.TipoMensagem;

import java.util.List;

/**
 * Interface funcional genérica para validadores que verificam condições em valores.
 *
 * @param <T> Tipo do valor a ser validado
 */
@FunctionalInterface
public interface Validador<T> {

  /**
   * Valida um valor.
   *
   * @param valor O valor a ser validado
   * @param nomeCampo Nome do campo para mensagens de erro
   * @param esMensagens Mensagens usadas para criar o response
   * @param erroOuAviso Se em caso de falha gera uma mensagem de erro ou aviso
   * @param comparativo Valor comparativo usado em alguns casos, pode gerar uma excessão se houver
   *     tipos incompatíveis entre valor parâmetro e comparativo
   */
  void validar(T valor, String nomeCampo, EsMensagens esMensagens,
      TipoMensagem erroOuAviso, T comparativo);

  /**
   * Cria um novo validador que compõe este validador com pré-requisitos.
   *
   * @param preRequisitos Lista de validadores a serem executados antes
   * @return Um novo validador que executa este validador apenas após todos os pré-requisitos
   *     passarem
   */
  default Validador<T> preRequisitos(final List<Validador<? super T>> preRequisitos) {
    // Every prerequisite runs in list order, even after one has failed, and all of them write to
    // the same esMensagens.
    return (valor, nomeCampo, esMensagens,
        erroOuAviso, comparativo) -> {
          // Executa todos os pré-requisitos
          for (final Validador<? super T> pre : preRequisitos) {
            pre.validar(valor, nomeCampo, esMensagens, erroOuAviso, comparativo);
          }

          // Se o valor não é nulo e esMensagens não contém mensagens de erro,
          // executa o validador atual
          if (valor != null && !esMensagens.contemErro()) {
            // contemErro also sees errors added before this call, so an earlier failure on another
            // field skips this check too.
            validar(
                valor, nomeCampo, esMensagens, erroOuAviso, comparativo);
          }
        };
  }
}
