/*
 * Names seven process characteristics with display labels and exposes them as select options in
 * declaration order.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TipoCaracteristica {

	ANONIMO("Anônimo"),
	DOCUMENTO_INTERNO("Documento Interno"),
	GERAL("Geral"),
	GERAL_ATUALIZACAO_CADASTRAL("Geral com atualização cadastral"),
	SERVICOS_CONTROLE_HORAS("Serviços com controle de Horas"),
	FORMULARIO("Formulário"),
	LICITATORIO("Licitatório");
	
	private final String descricao;

	private TipoCaracteristica(String descricao) {
		this.descricao = descricao;
	}

	public int getOrdem() {
		return ordinal();
	}

	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Builds a fresh list of seven options on each call; each value is name(), for example
	 * GERAL_ATUALIZACAO_CADASTRAL, and each label is its descricao, so a chosen value maps back
	 * through valueOf.
	 */
	public static List<OpcaoParaSelect> getOpcoes() {
		List<OpcaoParaSelect> opcoes = new ArrayList<>();
		for (TipoCaracteristica opcao : values()) {
			opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
		}
		return opcoes;
	}
	
}
