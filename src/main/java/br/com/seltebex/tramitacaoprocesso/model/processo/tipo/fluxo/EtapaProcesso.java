/*
 * Names the three stages of a flow step with display labels; EtapaProcessoModel.etapa stores the
 * constant name, so renaming a constant leaves saved rows unreadable.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum EtapaProcesso {
	
	INICIAL("Inicial"),
	TRAMITACAO("Tramitação"),
	FINAL("Final");
	
	private final String descricao;

	private EtapaProcesso(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Declaration position: INICIAL 0, TRAMITACAO 1, FINAL 2; inserting or moving a constant
	 * changes these values.
	 */
	public int getOrdem() {
		return ordinal();
	}

	public String getDescricao() {
		return descricao;
	}
	
	public static List<OpcaoParaSelect> getOpcoes() {
		List<OpcaoParaSelect> opcoes = new ArrayList<>();
		for (EtapaProcesso opcao : values()) {
			opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
		}
		return opcoes;
	}
	
}
