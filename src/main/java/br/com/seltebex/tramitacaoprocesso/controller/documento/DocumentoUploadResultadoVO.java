/*
 * Collects the outcome of an upload: the messages, a DocumentoVO for each saved document and the
 * person code used for sharing.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DocumentoUploadResultadoVO {
    private EsMensagens esMensagens;
    private List<DocumentoVO> documentosCarregados;
    private Integer codPessoaCompartilhar;

    public void add(DocumentoModel documentoModel) {
        documentosCarregados.add(new DocumentoVO(documentoModel));
    }

    public DocumentoUploadResultadoVO() {
        this.documentosCarregados = new ArrayList<>();
        this.esMensagens = new EsMensagens();
    }

    /**
     * Like the no-argument constructor, this one creates the list, so add never meets a null list.
     * It stores the caller's messages object itself, so later additions show up in both.
     */
    public DocumentoUploadResultadoVO(EsMensagens esMensagens) {
        this.esMensagens = esMensagens;
        this.documentosCarregados = new ArrayList<>();
    }
}
