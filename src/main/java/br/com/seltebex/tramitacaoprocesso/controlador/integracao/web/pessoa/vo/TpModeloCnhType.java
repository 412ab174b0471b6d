/*
 * Enumerates the CNH model kinds, each with an integer code and a display label. It maps codes
 * back to constants and builds select options that leave out the "not informed" entry.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TpModeloCnhType {
    NAO_ENUMERADO(0, "Não informado"),
    COM_FOTO(1, "Com foto"),
    SEM_FOTO(2, "Sem foto");

    private final Integer value;
    private final String description;

    TpModeloCnhType(Integer value, String description) {
        this.value = value;
        this.description = description;
    }

    public Integer getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Scans the constants and compares codes with Integer.equals, so 1 gives COM_FOTO and 5 gives
     * null. A null argument throws NullPointerException because equals is called on it.
     */
    public static TpModeloCnhType getType(Integer value) {
        for (TpModeloCnhType type : TpModeloCnhType.values()) {
            if (value.equals(type.getValue())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Instance method that returns the same array as the static values(), for callers that only
     * hold a constant.
     */
    public TpModeloCnhType[] getValues() {
        return TpModeloCnhType.values();
    }

    /**
     * The option value is the constant name and the label is its description, so the list is
     * [COM_FOTO/"Com foto", SEM_FOTO/"Sem foto"]. NAO_ENUMERADO is skipped so the placeholder
     * cannot be chosen. A new list is built on each call.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (TpModeloCnhType tpModeloCnh : TpModeloCnhType.values()) {
        	if (tpModeloCnh != NAO_ENUMERADO) {
        		opcoes.add(new OpcaoParaSelect(tpModeloCnh.name(), tpModeloCnh.getDescription()));
        	}
        }
        return opcoes;
    }
}
