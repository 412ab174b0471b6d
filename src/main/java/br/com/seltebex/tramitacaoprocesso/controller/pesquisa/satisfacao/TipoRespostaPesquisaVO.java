/*
 * Copies an answer type's integer id, name and description from its model into a form object.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao;

import br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao.TipoRespostaPesquisaModel;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Opção de tipo de resposta das perguntas da pesquisa de satisfação.
 */
@NoArgsConstructor
@Data
public class TipoRespostaPesquisaVO {

    private Integer idTipoRespostaPesquisa;
    private String nome;
    private String descricao;

    /**
     * tipoResposta must not be null; each value is copied as it is, with no trimming or checks.
     */
    public TipoRespostaPesquisaVO(final TipoRespostaPesquisaModel tipoResposta) {
        this.idTipoRespostaPesquisa = tipoResposta.getIdTipoRespostaPesquisa();
        this.nome = tipoResposta.getNome();
        this.descricao = tipoResposta.getDescricao();
    }

}
