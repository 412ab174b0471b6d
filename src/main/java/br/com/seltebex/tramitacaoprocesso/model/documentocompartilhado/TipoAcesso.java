/*
 * Access types a share can grant, each with a display label. getOpcoes turns them into select
 * options of name and label, in declaration order.
 */
package br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public enum TipoAcesso {
	VISUALIZAR("Pode visualizar"),
	EDITAR("Pode editar");

	@Getter
	private final String descricao;

	TipoAcesso(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Returns the ordinal, so VISUALIZAR is 0 and EDITAR is 1. Reordering the constants changes
	 * these values.
	 */
	public int getOrdem() {
		return ordinal();
	}

	public static List<OpcaoParaSelect> getOpcoes() {
		List<OpcaoParaSelect> opcoes = new ArrayList<>();
		for (TipoAcesso opcao : values()) {
			opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
		}
		return opcoes;
	}
}
