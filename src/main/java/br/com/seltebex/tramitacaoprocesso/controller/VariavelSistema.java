package br.com.seltebex.tramitacaoprocesso.controller;

/**
 * Static constants only; callers read LINHAS_DA_TABELAS directly.
 */
public class VariavelSistema {

    /**
     * Configuração do padrão de linhas da grid de informações gerais do sistema
     */
    public static final Integer LINHAS_DA_TABELAS =  10;

}
