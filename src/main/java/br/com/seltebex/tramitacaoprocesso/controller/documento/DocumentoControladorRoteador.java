/*
 * Routes a document lookup to the right controller. It first loads the document. If the document
 * exists and its PAdES level is anything other than N, the injected DocumentoPAdESControlador
 * handles it. Otherwise a newly built DocumentoControlador handles it.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class DocumentoControladorRoteador {

    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    private final DocumentoPAdESControlador docPadesControlador;

    public DocumentoFormulario buscar(UUID idDocumento) {
        DocumentoModel documento = ExecutorTransacaoBanco.buscarSemTransacao(sessaoJwt,
                conexao -> new DocumentoDAO(conexao).buscarDocumentoPorIdDocumento(idDocumento));

        // A missing document, or a null PAdES level, falls through to the plain controller path.
        if (documento != null && !NivelPAdES.N.equals(documento.getNivelPades())) {
            return docPadesControlador.buscar(documento);
        }

        // On this path the document is looked up again by id, so it is read twice.
        return new DocumentoControlador(sessaoJwt).buscar(idDocumento);
    }

    public DocumentoControladorRoteador(final TramitacaoProcessoSessaoJwt sessaoJwt,
                                        final DocumentoPAdESControlador docPadesControlador) {
        this.sessaoJwt = sessaoJwt;
        this.docPadesControlador = docPadesControlador;
    }

}
