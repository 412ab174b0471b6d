/*
 * Lombok @Data phone bean whose helpers write fixed labels into tipoTelefoneNome and principal;
 * the *Old fields sit beside the current ones and no method here changes them.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import lombok.Data;

@Data
public class TelefoneVO {
    private String numero;
    private String principal;
    private String tipoTelefoneNome;

    private String tipoTelefoneNomeOld;
    private String principalOld;
    private String numeroOld;

    private String ddi;
    /**
     * ramal is an Integer, so it can be null when unset, while ddi is text.
     */
    private Integer ramal;
    private String operadoraName;

    public void setarTipoTelefoneFixo() {
        tipoTelefoneNome = "Fixo";
    }

    public void setarTipoTelefoneCelular() {
        tipoTelefoneNome = "Celular";
    }

    /**
     * principal is a one-letter text flag, S or N, not a Boolean; each helper overwrites the
     * previous value.
     */
    public void setarTelefonePrincipal() {
        principal = "S";
    }

    public void setarTelefoneNaoPrincipal() {
        principal = "N";
    }
}
