/*
 * Signature kinds; getOrdem returns the declaration position, so QUALIFICADA is 0 and AVANCADA 1.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

public enum TipoAssinatura {

    QUALIFICADA, AVANCADA;

    public int getOrdem() {
        return ordinal();
    }
}
