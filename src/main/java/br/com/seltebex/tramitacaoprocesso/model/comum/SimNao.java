/*
 * A yes/no enum with labels. It can become select options or 1/0, and it can be built from a
 * Boolean.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum SimNao {
	S("Sim"), N("Não");

	private final String descricao;

	SimNao(String desc) {
		this.descricao = desc;
	}

	public String getDescricao() {
		return descricao;
	}

	public static List<OpcaoParaSelect> getOpcoes() {
		List<OpcaoParaSelect> opcoes = new ArrayList<>();

		for (SimNao simNao : SimNao.values()) {
			opcoes.add(new OpcaoParaSelect(simNao.name(), simNao.getDescricao()));
		}
		return opcoes;
	}

	/**
	 * S gives 1 and every other value gives 0. A null argument throws NullPointerException at the
	 * switch.
	 */
	public static Integer toZeroUm(SimNao simNao) {
		Integer integer =	switch (simNao) {
		case S -> 1;
		default -> 0;
		};
		return integer;
	}

	/**
	 * Null stays null, true gives S, and false gives N.
	 */
	public static SimNao from(Boolean flag) {
		if (flag == null) {
			return null;
		} else if (flag) {
			return S;
		}
		return N;
	}
}
