/*
 * Builds a random code from letters, digits or both, drawing from one SecureRandom shared by all
 * calls.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import org.apache.commons.lang3.RandomStringUtils;

import java.security.SecureRandom;

public class AutenticadorPdf {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns letters only, digits only, or tamanhoLetra letters followed by tamanhoNumeracao
     * digits when both flags are set; with neither flag the result is empty. Example: (3, 4, true,
     * true) gives 3 letters then 4 digits.
     */
    protected String autenticarPdf(int tamanhoLetra, int tamanhoNumeracao, boolean usaLetra, boolean usarNumero) {
        String letraAleatoria, numeroAleatorio;
        String resultadoNumeracao= "";
        if (usaLetra) {
            letraAleatoria = RandomStringUtils.random(tamanhoLetra, 0, 0, true, false, null, RANDOM);
            resultadoNumeracao = letraAleatoria;
        }
        if (usarNumero) {
            numeroAleatorio = RandomStringUtils.random(tamanhoNumeracao, 0, 0, false, true, null, RANDOM);
            resultadoNumeracao = numeroAleatorio;
        }
        // When both flags hold, the single-kind values above are dropped, and fresh ones are drawn
        // and joined.
        if (usaLetra && usarNumero) {
             letraAleatoria = RandomStringUtils.random(tamanhoLetra, 0, 0, true, false, null, RANDOM);
             numeroAleatorio = RandomStringUtils.random(tamanhoNumeracao, 0, 0, false, true, null, RANDOM);
            resultadoNumeracao = letraAleatoria + numeroAleatorio;
        }
        return resultadoNumeracao;
    }
}
