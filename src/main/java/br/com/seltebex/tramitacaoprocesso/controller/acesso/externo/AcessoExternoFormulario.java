package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Classe contendo as informações do formulário básico
 *
 */
@Data
public class AcessoExternoFormulario {

    /**
     * Mensagem de erro ou sucesso
     */
    private EsMensagens esMensagens = new EsMensagens();

    /**
     * Conteúdo do retorno
     */
    private AcessoExternoVO retorno = new AcessoExternoVO();
    /**
     * Links definidos como padrão para o acesso externo
     */
    private List<AcessoExternoVO> linksAcessoExterno = new ArrayList<>();

    /**
     * Links de acesso livres
     */
    private List<AcessoExternoMenuVO> menus = new ArrayList<>();

    /**
     * Flag de login realizado
     */
    private Boolean loginCidadao = Boolean.FALSE;

}
