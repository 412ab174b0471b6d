/*
 * Response object for a document operation, holding the document id, operator, status text,
 * signers, file string, expense type and messages. One constructor covers the message-only case
 * and the other builds from a DocumentoModel.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.documento;

import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.TipoDocumentoDespesa;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class DocumentoRetornoVO {

    private UUID idDocumento;

    private Integer operador;

    private String situacao;

    private List<DocumentoAssinanteVO> assinantes = new ArrayList<>();

    private String arquivo;

    private TipoDocumentoDespesa tipoDocumentoDespesa;

    private EsMensagens esMensagens = new EsMensagens();

    /**
     * Replaces the default empty EsMensagens with the given instance, so passing null leaves
     * esMensagens null.
     */
    public DocumentoRetornoVO(UUID idDocumento, EsMensagens mensagens) {
        this.idDocumento = idDocumento;
        this.esMensagens = mensagens;
    }

    /**
     * getSituacao() must be non-null because toString is called on it. assinantes and esMensagens
     * keep their empty defaults, and tipoDocumentoDespesa stays null.
     */
    public DocumentoRetornoVO(DocumentoModel documento, String arquivo) {
        this.idDocumento = documento.getIdDocumento();
        this.situacao = documento.getSituacao().toString();
        this.operador = documento.getOperador();
        this.arquivo = arquivo;
    }

}
