package br.com.seltebex.tramitacaoprocesso.controller.documento;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Verifica o código curto de validação de um assinante.
 *
 * <p>Regra: o código são os <b>últimos 4 dígitos do CPF</b> de quem assina.</p>
 */
public final class CodigoValidacaoAssinante {

  private static final int TAMANHO_CODIGO = 4;
  private static final int TAMANHO_CPF = 11;

  private CodigoValidacaoAssinante() {
  }

  /**
   * Confere se {@code codigo} corresponde aos últimos 4 dígitos do {@code cpf}.
   *
   * @param codigo Código de 4 dígitos informado pelo destinatário.
   * @param cpf    CPF do assinante (com ou sem máscara; só os dígitos são considerados).
   * @return true se o código confere, false caso contrário (inclusive com dados inválidos).
   */
  public static boolean confere(final String codigo, final String cpf) {
    if (codigo == null || cpf == null || !codigo.matches("\\d{" + TAMANHO_CODIGO + "}")) {
      return false;
    }

    final String cpfNumerico = cpf.replaceAll("\\D", "");
    if (cpfNumerico.length() != TAMANHO_CPF) {
      return false;
    }

    final String ultimosDigitos = cpfNumerico.substring(cpfNumerico.length() - TAMANHO_CODIGO);

    // Comparação em tempo constante para evitar vazar o segredo por diferença de tempo de resposta.
    return MessageDigest.isEqual(
        codigo.getBytes(StandardCharsets.UTF_8),
        ultimosDigitos.getBytes(StandardCharsets.UTF_8));
  }
}
