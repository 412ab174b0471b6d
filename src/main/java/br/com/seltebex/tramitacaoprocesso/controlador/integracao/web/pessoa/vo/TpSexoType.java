package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumerates sex values with integer codes and labels. Constants can be looked up by name or by
 * code, and select options are built without the NAO_ENUMERADO placeholder.
 */
public enum TpSexoType {
	
	NAO_ENUMERADO(0, "Não enumerado"),
	MASC(1, "Masculino"),
    FEM(2, "Feminino");

    private final Integer value;
    private final String description;

    TpSexoType(Integer value, String description) {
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
     * Matches the exact, case-sensitive constant name: "MASC" gives MASC, while "masc" or an
     * unknown name gives null instead of the exception valueOf would throw. A null name throws
     * NullPointerException.
     */
    public static TpSexoType getName(String name) {
    	 for (TpSexoType type : TpSexoType.values()) {
             if (name.equals(type.name())) {
                 return type;
             }
         }
         return null;
     }

    /**
     * Code lookup: 2 gives FEM, an unmatched code gives null, and a null code throws
     * NullPointerException.
     */
    public static TpSexoType getType(Integer value) {
        for (TpSexoType type : TpSexoType.values()) {
            if (value.equals(type.getValue())) {
                return type;
            }
        }
        return null;
    }

    public TpSexoType[] getValues() {
        return TpSexoType.values();
    }

    /**
     * Produces [MASC/"Masculino", FEM/"Feminino"] in declaration order, using the name as value
     * and the description as label.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (TpSexoType tpSexo : TpSexoType.values()) {
        	if (tpSexo != NAO_ENUMERADO) {
        		opcoes.add(new OpcaoParaSelect(tpSexo.name(), tpSexo.getDescription()));
        	}
        }
        return opcoes;
    }
}
