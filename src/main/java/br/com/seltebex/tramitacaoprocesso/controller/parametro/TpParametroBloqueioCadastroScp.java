/*
 * Lists the three lock setting types, each carrying a fixed integer id returned by getId.
 */
package br.com.seltebex.tramitacaoprocesso.controller.parametro;

public enum TpParametroBloqueioCadastroScp {

    BLOQUEARALTERACAOPFAUTONOMO(115),
    BLOQUEARALTERACAOPJMUNICIPIO(116),
    BLOQUEARALTERACAOPFSRH(158);

    private final Integer id;
    TpParametroBloqueioCadastroScp(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
