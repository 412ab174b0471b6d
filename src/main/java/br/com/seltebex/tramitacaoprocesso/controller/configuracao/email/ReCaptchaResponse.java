/*
 * Fields bind by name from the reply JSON, except errorCodes, which Jackson reads from the
 * hyphenated error-codes key.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Resposta JSON do serviço de verificação do reCAPTCHA (siteverify).
 */
@Data
public class ReCaptchaResponse {

    private boolean success;

    private String challenge_ts;

    private String hostname;

    private float score;

    private String action;

    @JsonProperty("error-codes")
    private List<String> errorCodes;

    /**
     * Returns the float score despite the boolean-style is prefix.
     */
    public float isScore() {
        return this.score;
    }

}
