package br.com.seltebex.tramitacaoprocesso.model.comum;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum DiasDaSemana {
	
	DOMINGO("Domingo"),
	SEGUNDA("Segunda-feira"),
	TERCA("Terça-feira"),
	QUARTA("Quarta-feira"),
	QUINTA("Quinta-feira"),
	SEXTA("Sexta-feira"),
	SABADO("Sábado"),
	TODOS("Todos");

	private final String descricao;

	DiasDaSemana(String desc) {
		this.descricao = desc;
	}

	public String getDescricao() {
		return descricao;
	}
	
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (DiasDaSemana opcao : values()) {
            opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        }
        return opcoes;
    }
    
    public static List<OpcaoParaSelect> getOpcoesSemTodos() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (DiasDaSemana opcao : values()) {
        	
        	if(!opcao.equals(TODOS)) {
                opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
        	}
        }
        return opcoes;
    }
    /**
     * Matches the whole label exactly and with case. "Segunda-feira" gives SEGUNDA, while
     * "segunda" or null gives null. The labels are all different, so at most one constant matches.
     */
    public static DiasDaSemana obterDiasDaSemanaPelaDescricao(String descricao) {    	
    	DiasDaSemana retorno = null;
        
        for (DiasDaSemana opcao : values()) {
            if(opcao.getDescricao().equals(descricao)) {
            	retorno = opcao;
            }                
        }
        return retorno;
    }

}
