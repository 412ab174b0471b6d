/*
 * Maps each of the two named systems to a fixed identifier string, which getIdSistemaString
 * returns.
 */
package br.com.seltebex.tramitacaoprocesso.controller.webplano.modulo;

public enum SistemaIds {
    CENTRAL("45f7bc3d-3aaa-2082-0abd-dd6ff6b063c1"),
    EXECUCAO_ORCAMENTARIA("91a3dd85-c3f1-e139-ae93-e00504580608")
    ;

    private final String idSistemaString;

    SistemaIds(String id) {
        this.idSistemaString = id;
    }

    public String getIdSistemaString() {
        return this.idSistemaString;
    }
}
