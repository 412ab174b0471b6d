package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import com.google.gson.annotations.Expose;

import java.util.UUID;

import lombok.Data;

/**
 *
 * Classe de utilização no formulário
 *
 *
 */
@Data
public class AcessoExternoMenuVO {

    /**
     * id Acao
     */
    private UUID idAcao;

    /**
     * Ordem da execução em lista
     */
    private Integer ordem;

    /**
     * Nome da ação
     */
    @Expose
    private String nome;

    /**
     * Icone associado a ação de acesso
     */
    @Expose
    private String iconeFontAwesome;

    /**
     * Link base (absoluto) de apresentação
     */
    @Expose
    private String link;

}
