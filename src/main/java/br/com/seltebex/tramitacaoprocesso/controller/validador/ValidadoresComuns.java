package br.com.seltebex.tramitacaoprocesso.controller.validador;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.mensagem.TipoMensagem;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

/**
 * Factory of validators with no fields; each call builds new lambdas. Prerequisites nest, e.g.
 * ehStringBase64 runs after naoEmBranco, which runs after naoNulo.
 */
public abstract class ValidadoresComuns {

  /**
   * Cria um validador que verifica se um valor não é nulo.
   *
   * @return Um validador que rejeita valores nulos
   */
  public <T> Validador<? super T> naoNulo() {
    // Generic over T so a single instance fits a chain of any value type.
    return (valor, nomeCampo, esMensagens, erroOuAviso,
        comparativo) -> {
          if (valor == null) {
            adicionarMensagem(nomeCampo + " não pode ser nulo.",
                esMensagens, erroOuAviso);
          }
        };
  }

  /**
   * Cria um validador que verifica se um valor não é nulo, vazio de espaços.
   *
   * @return Um validador que rejeita strings nulas, vazias de espaços
   */
  public Validador<String> naoEmBranco() {
    final Validador<String> validadorNaoEmBranco = (valor, nomeCampo, esMensagens,
        erroOuAviso,
        comparativo) -> {
          // trim() strips every char up to U+0020, so a value made only of tabs or newlines counts
          // as blank.
          if (valor == null || valor.trim().isEmpty()) {
            adicionarMensagem(nomeCampo + " não pode ser em branco.",
                esMensagens, erroOuAviso);
          }
        };

    // Compõe com validador de não nulo como pré-requisito
    return validadorNaoEmBranco
        .preRequisitos(List.of(naoNulo()));
  }

  /**
   * Cria um validador que verifica se uma string é Base64 válida.
   *
   * @return Um validador que rejeita strings que não contêm "base64"
   */
  public Validador<String> ehStringBase64() {
    final Validador<String> validadorEhStringBase64 = (valor, nomeCampo, esMensagens, erroOuAviso,
        comparativo) -> {
          // Passes any string containing lowercase "base64" anywhere; the payload itself is not
          // decoded. This runs only when naoEmBranco left no error.
          if (!valor.contains("base64")) {
            adicionarMensagem(nomeCampo + " não é string base64 válida.", esMensagens,
                erroOuAviso);
          }
        };

    // Compõe com validador de não em branco como pré-requisito
    return validadorEhStringBase64
        .preRequisitos(List.of(naoEmBranco()));
  }

  /**
   * Cria um validador que verifica se uma coleção não está vazia.
   *
   * @return Um validador que rejeita coleções vazias
   */
  public <T> Validador<List<T>> naoVazio() {
    // Este validador tem como pré-requisito validação de não nulidade
    final Validador<List<T>> validadorNaoVazio = (valor, nomeCampo, esMensagens,
        erroOuAviso,
        comparativo) -> {
          // Reached only when esMensagens holds no error yet, which keeps isEmpty() from being
          // called on a null list under ERRO.
          if (valor.isEmpty()) {
            adicionarMensagem(nomeCampo + " não pode ser vazio.", esMensagens,
                erroOuAviso);
          }
        };

    // Compõe com validador de não nulo como pré-requisito
    return validadorNaoVazio
        .preRequisitos(List.of(naoNulo()));
  }

  /**
   * Cria um validador que verifica se uma tamanho máximo de valor é observado.
   *
   * @return Um validador que rejeita valores maiores que o comparativo
   */
  public Validador<Number> tamanhoMaximo() {
    // Este validador tem como pré-requisito validação de não nulidade
    final Validador<Number> validadorTamanhoMaximo = (valor, nomeCampo, esMensagens,
        erroOuAviso,
        comparativo) -> {
          // Both values go through toString into BigDecimal so mixed Number types compare exactly.
          // For example, 10 against 9.5 fails and 10 against 10.0 passes, since compareTo ignores
          // scale. A NaN or infinite double throws NumberFormatException.
          final BigDecimal valorBig = new BigDecimal(valor.toString());
          // comparativo must be non-null; the four-argument validar of ValidadorEmCadeia passes
          // null here.
          final BigDecimal comparativoBig = new BigDecimal(comparativo.toString());

          if (valorBig.compareTo(comparativoBig) > 0) {
            adicionarMensagem(nomeCampo + " tamanho máximo excedido", esMensagens,
                erroOuAviso);
          }
        };

    // Compõe com validador de não nulo como pré-requisito
    return validadorTamanhoMaximo
        .preRequisitos(List.of(naoNulo()));
  }

  /**
   * Cria um validador que verifica se um valor é um número positivo.
   *
   * @return Um validador que rejeita valores nulos, zero ou negativos
   */
  public Validador<Long> positivo() {
    // Este validador tem como pré-requisito validação de não nulidade
    final Validador<Long> validadorPositivo = (valor, nomeCampo, esMensagens,
        erroOuAviso,
        comparativo) -> {
          // Zero counts as not positive. Unboxing valor relies on the naoNulo prerequisite having
          // blocked null.
          if (valor <= 0) {
            adicionarMensagem(nomeCampo + " precisa ser um número positivo.",
                esMensagens, erroOuAviso);
          }
        };

    // Compõe com validador de não nulo como pré-requisito
    return validadorPositivo
        .preRequisitos(List.of(naoNulo()));
  }

  /**
   * Cria um validador que verifica se uma string é UUID.
   *
   * @return Um validador que rejeita strings que não são UUID
   */
  public Validador<String> ehUUIDString() {
    // Este validador tem como pré-requisito validação de não em branco
    final Validador<String> validadorUUID = (valor, nomeCampo, esMensagens, erroOuAviso,
        comparativo) -> {
          try {
            // The parsed UUID is discarded, since only whether the string parses matters. Only
            // IllegalArgumentException is caught.
            UUID.fromString(valor);
          } catch (final IllegalArgumentException e) {
            adicionarMensagem(nomeCampo + " precisa ser um UUID válido.", esMensagens,
                erroOuAviso);
          }
        };

    // Compõe com validador de não em branco como pré-requisito
    return validadorUUID
        .preRequisitos(List.of(naoEmBranco()));
  }

  /**
   * Adiciona mensagem na lista de mensagens.
   *
   * @param mensagem Texto da mensagem
   * @param esMensagens Mensagens usadas para criar o response
   * @param erroOuAviso Se em caso de falha gera uma mensagem de erro ou aviso
   */
  protected void adicionarMensagem(final String mensagem,
      final EsMensagens esMensagens,
      final TipoMensagem erroOuAviso) {
    // Any type other than ERRO becomes a warning, and a null erroOuAviso throws
    // NullPointerException here.
    if (erroOuAviso.equals(TipoMensagem.ERRO)) {
      esMensagens.adicionarNovoErro(mensagem);
    } else {
      esMensagens.adicionarNovoAviso(mensagem);
    }
  }
}
