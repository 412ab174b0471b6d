/*
 * Builds a listing row from a document template model by copying its id, code and description.
 */
package br.com.seltebex.tramitacaoprocesso.controller.modelo.documento;

import br.com.seltebex.tramitacaoprocesso.model.modelo.documento.ModeloDocModel;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

/**
 * Linha da listagem de modelos de documento (sem o corpo do modelo).
 */
@Data
@NoArgsConstructor
public class ModeloDocListagemVO {

    private UUID idModeloDoc;
    private Integer codigo;
    private String descricao;

    /**
     * Reads three getters from modelo, which must not be null; the no-args constructor leaves
     * every field null.
     */
    public ModeloDocListagemVO(ModeloDocModel modelo) {
        this.idModeloDoc = modelo.getIdModeloDoc();
        this.codigo = modelo.getCodigo();
        this.descricao = modelo.getDescricao();
    }

}
