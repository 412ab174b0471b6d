/*
 * Loads one documentation record by id through a short-lived connection and wraps it in a
 * DocumentacaoVO for the caller.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documentacao;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.documentacao.DocumentacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documentacao.DocumentacaoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.UUID;

public class DocumentacaoControlador {

    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public DocumentacaoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * A missing record yields an empty DocumentacaoVO from the no-arg constructor, so this method
     * never returns null.
     */
    public DocumentacaoVO buscar(UUID idDocumentacao) {
        DocumentacaoModel documentacao;
        // The connection is closed before the VO is built; the VO is created from the already
        // loaded model.
        try ( Conexao conexao = new Conexao(sessaoJwt)) {
            documentacao = new DocumentacaoDAO(conexao).buscarDocumentacaoPorIdDocumentacao(idDocumentacao);
        }
        return (documentacao != null ? new DocumentacaoVO(documentacao) : new DocumentacaoVO());
    }

}
