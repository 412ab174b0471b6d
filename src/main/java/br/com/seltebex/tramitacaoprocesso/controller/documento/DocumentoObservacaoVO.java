/*
 * A Lombok-backed view of one document observation. It is copied from DocumentoObservacaoModel,
 * and comUsuario also fills in the creator's name through ContaControlador.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoObservacaoModel;

import java.util.Date;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DocumentoObservacaoVO {

    private UUID idDocumentoObservacao;
    private UUID idDocumento;
    private String descricao;
    private String nomeUsuarioCriador;
    private Date dataCriacao;

    /**
     * Copies only the id, description and creation date; idDocumento and nomeUsuarioCriador stay
     * null unless set later.
     */
    public DocumentoObservacaoVO(final DocumentoObservacaoModel documentoObs){
        this.idDocumentoObservacao = documentoObs.getIdDocumentoObservacao();
        this.descricao = documentoObs.getDescricao();
        this.dataCriacao = documentoObs.getDataCriacao();
    }

    /**
     * Works like the constructor, plus one ContaControlador lookup to fill in the creator's name.
     */
    public static DocumentoObservacaoVO comUsuario(final DocumentoObservacaoModel documentoObs){
        var vo = new DocumentoObservacaoVO(documentoObs);
        vo.setNomeUsuarioCriador(new ContaControlador().obterNomeUsuario(documentoObs.getIdUsuarioCriador()));
        return vo;
    }
}
