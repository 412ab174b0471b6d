/*
 * Computes one mod-11 check digit from a string of decimal digits. The digits are weighted 2
 * through 7, cycling from the rightmost digit, and the weighted sum's remainder is turned into the
 * digit.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

public interface PessoaDigitoCalculador {

    default String getDigit(String cpf) {
        if (cpf == null || cpf.isBlank()) return "";

        int dividendo = calcularDividendo(cpf, 2, 7);
        int resto = dividendo % 11;

        // For example, "123" gives 3*2 + 2*3 + 1*4 = 16, so resto is 5 and the digit is "6".
        if (resto == 0) return "1";
        if (resto == 1) return "0";

        return Integer.toString(11 - resto);
    }

    /**
     * Any non-digit character makes Integer.parseInt throw NumberFormatException.
     */
    default Integer calcularDividendo(String cpf, int lowerValue, int higherValue) {
        int dividendo = 0;
        int multiplicador = lowerValue;

        for (int i = cpf.length(); i > 0; i--) {
            dividendo += Integer.parseInt(Character.toString(cpf.charAt(i - 1))) * multiplicador;
            if (++multiplicador > higherValue) {
                multiplicador = lowerValue;
            }
        }

        return dividendo;
    }
}
