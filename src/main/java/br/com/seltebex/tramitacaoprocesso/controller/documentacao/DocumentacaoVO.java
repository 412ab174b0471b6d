/*
 * Copies a documentation record's id, title and body into a form object for the screen.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documentacao;

import br.com.seltebex.tramitacaoprocesso.model.documentacao.DocumentacaoModel;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Página de documentação (ajuda) exibida no front-end: título e corpo.
 */
@Data
@NoArgsConstructor
public class DocumentacaoVO {

    private UUID id;
    private String titulo;
    private String corpo;

    /**
     * Reads the three getters straight from documentacao, which must not be null; no value is
     * trimmed or checked.
     */
    public DocumentacaoVO(DocumentacaoModel documentacao) {
        this.id = documentacao.getIdDocumentacao();
        this.titulo = documentacao.getTitulo();
        this.corpo = documentacao.getCorpo();
    }

}
