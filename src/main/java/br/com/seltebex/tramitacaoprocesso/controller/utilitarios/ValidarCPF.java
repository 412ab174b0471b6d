/*
 * Only the static cpfValido is public. The private constructor stops instances from being created.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

/**
 * Checks a CPF by its two check digits (weights 10..2 and 11..2, modulo 11). Punctuation is
 * ignored; eleven equal digits are rejected.
 */
public final class ValidarCPF {

    private ValidarCPF() {
    }

    public static boolean cpfValido(final String cpf) {
        if (cpf == null) {
            return false;
        }
        // Drops every non-digit, so "123.456.789-09" and "12345678909" are checked alike.
        final String digitos = cpf.replaceAll("\\D", "");
        // Sequences such as 11111111111 satisfy both check digits, so the distinct-digit count has
        // to reject them on its own.
        if (digitos.length() != 11 || digitos.chars().distinct().count() == 1) {
            return false;
        }
        return digitoVerificador(digitos, 9) == digitos.charAt(9) - '0'
                && digitoVerificador(digitos, 10) == digitos.charAt(10) - '0';
    }

    private static int digitoVerificador(final String digitos, final int quantidade) {
        int soma = 0;
        for (int i = 0; i < quantidade; i++) {
            // Weights run from quantidade + 1 down to 2: 10..2 for the first nine digits, then
            // 11..2 for the first ten.
            soma += (digitos.charAt(i) - '0') * (quantidade + 1 - i);
        }
        final int resto = soma % 11;
        // A sum of 295 leaves remainder 9, giving digit 2. Remainders 0 and 1 both give 0.
        return resto < 2 ? 0 : 11 - resto;
    }
}
