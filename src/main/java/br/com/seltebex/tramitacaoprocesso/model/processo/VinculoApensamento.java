/*
 * Two-value link state, A labelled Apensado and D labelled Desapensado; getOrdem returns the
 * ordinal, so A is 0 and D is 1.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

public enum VinculoApensamento {
    A("Apensado"),
    D("Desapensado");

    private final String descricao;

    VinculoApensamento(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return this.descricao;
    }

    public int getOrdem() {
        return this.ordinal();
    }
}
