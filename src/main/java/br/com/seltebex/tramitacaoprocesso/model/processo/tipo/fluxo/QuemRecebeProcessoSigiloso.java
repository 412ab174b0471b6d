/*
 * Lists who receives a confidential process, either the responsible person or everyone at the
 * place, and turns the constants into select options.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum QuemRecebeProcessoSigiloso {
	RESPONSAVEL("Responsável"),
	TODOS_LOCAL("Todos do local");

	private final String descricao;

	private QuemRecebeProcessoSigiloso(String descricao) {
		this.descricao = descricao;
	}
	
	public int getOrdem() {
		return ordinal();
	}

	public String getDescricao() {
		return descricao;
	}
	
	public static List<OpcaoParaSelect> getOpcoes() {
		List<OpcaoParaSelect> opcoes = new ArrayList<>();
		for (QuemRecebeProcessoSigiloso opcao : values()) {
			opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
		}
		return opcoes;
	}
}
