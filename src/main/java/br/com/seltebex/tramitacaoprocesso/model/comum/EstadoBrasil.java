/*
 * Lists the Brazilian states by two-letter code with their full names, after a leading
 * NAO_ENUMERADO entry whose name is empty. It builds select options from them and parses a code or
 * a name back to a constant. When nothing matches, it logs an error and returns null.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum EstadoBrasil {
  NAO_ENUMERADO(""),
  AC("Acre"),
  AL("Alagoas"),
  AP("Amapá"),
  AM("Amazonas"),
  BA("Bahia"),
  CE("Ceará"),
  DF("Distrito Federal"),
  ES("Espírito Santo"),
  GO("Goiás"),
  MA("Maranhão"),
  MT("Mato Grosso"),
  MS("Mato Grosso do Sul"),
  MG("Minas Gerais"),
  PA("Pará"),
  PB("Paraíba"),
  PR("Paraná"),
  PE("Pernambuco"),
  PI("Piauí"),
  RJ("Rio de Janeiro"),
  RN("Rio Grande do Norte"),
  RS("Rio Grande do Sul"),
  RO("Rondônia"),
  RR("Roraima"),
  SC("Santa Catarina"),
  SP("São Paulo"),
  SE("Sergipe"),
  TO("Tocantins");

	private final String descricao;

	EstadoBrasil(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	public static List<OpcaoParaSelect> getOpcoes() {
		List<OpcaoParaSelect> opcoes = new ArrayList<>();
		for (EstadoBrasil estado : EstadoBrasil.values()) {
			opcoes.add(new OpcaoParaSelect(estado.name(), estado.getDescricao()));
		}
		return opcoes;
	}

	/**
	 * Depends on NAO_ENUMERADO being declared first. getOpcoes builds a new list in declaration
	 * order, so removing index 0 drops exactly that entry. If the entry moved, a real state would
	 * be dropped instead.
	 */
	public static List<OpcaoParaSelect> getOpcoesSemNaoEnumarado() {
		List<OpcaoParaSelect> opcoes = EstadoBrasil.getOpcoes();
		opcoes.remove(0);
		return opcoes;
	}

	/**
	 * Compares the input with the constant name, case included, so "SP" gives SP, while "sp" is
	 * logged as invalid and gives null. Null or empty input returns null without logging.
	 */
	public static EstadoBrasil toEnum(String uf) {
		Logger log = LoggerFactory.getLogger(EstadoBrasil.class);

		if (uf == null || uf.equals("".trim())) {
			return null;
		}

		for (EstadoBrasil estadoBrasil : EstadoBrasil.values()) {
			if (uf.equals(estadoBrasil.name()))
				return estadoBrasil;
		}
		log.error("UF '{}' é inválido", uf);
		return null;
	}
	
    /**
     * Empty input returns before the loop, so this method can never return NAO_ENUMERADO through
     * its empty name.
     */
    public static EstadoBrasil toEnumByDescricao(String uf) {
        Logger log = LoggerFactory.getLogger(EstadoBrasil.class);
        
        if (uf == null || uf.equals("".trim())) {
        	return null;
        }
        
        for (EstadoBrasil estadoBrasil : EstadoBrasil.values()) {
        	if (uf.equals(estadoBrasil.getDescricao())) return estadoBrasil;
        }
        log.error("UF '{}' é inválido", uf);
        return null;
    }
}
