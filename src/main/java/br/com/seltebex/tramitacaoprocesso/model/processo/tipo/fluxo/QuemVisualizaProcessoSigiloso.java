/*
 * Lists who may view a confidential process, from system administrator to everyone at the place,
 * with display labels and select options.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum QuemVisualizaProcessoSigiloso {
	ADMINISTRADOR("Administrador do Sistema"),
	RESPONSAVEL("Responsável"),
	TODOS_LOCAL("Todos do local");

	private final String descricao;

	private QuemVisualizaProcessoSigiloso(String descricao) {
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
		for (QuemVisualizaProcessoSigiloso opcao : values()) {
			opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
		}
		return opcoes;
	}
}
