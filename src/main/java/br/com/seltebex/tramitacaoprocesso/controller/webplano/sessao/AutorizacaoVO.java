/*
 * Keeps a fixed authorization value given at construction and a separately settable JWT form.
 */
package br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao;

import lombok.Data;

@Data
public class AutorizacaoVO {
    private final String authorization;
    private String authorizationJwt;

    public AutorizacaoVO(String authorization) {
        this.authorization = authorization;
    }
}
