/*
 * Enumerates the three assignable roles, each with a display label. getOpcoes turns them, in
 * declaration order, into select options keyed by the constant name with the label as text.
 */
package br.com.seltebex.tramitacaoprocesso.controller.permissao.papel.usuario;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum PermissaoPapel {
	TRAMITAR("Tramitar"), SUPERVISOR("Supervisor"), FISCAL("Fiscal");

	private final String descricao;

	PermissaoPapel(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	public static List<OpcaoParaSelect> getOpcoes() {
		List<OpcaoParaSelect> opcoes = new ArrayList<OpcaoParaSelect>();
		for (PermissaoPapel opcao : PermissaoPapel.values()) {
			opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
		}

		return opcoes;
	}
}
