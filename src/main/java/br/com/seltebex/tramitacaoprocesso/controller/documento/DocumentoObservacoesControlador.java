/*
 * A Spring service that lists a document's observations as DocumentoObservacaoVO. It reads them
 * through DocumentoDAO without a transaction, using the session held in sessaoJwt. It then fills
 * in each item's creator name with a ContaControlador lookup.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoObservacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DocumentoObservacoesControlador {

    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * An empty result gives an empty list. Otherwise one name lookup runs per observation, after
     * the database read has finished.
     */
    public List<DocumentoObservacaoVO> recuperarObservacoes(UUID idDocumento) {
        List<DocumentoObservacaoModel> documentoObservacaoList = ExecutorTransacaoBanco
                .buscarSemTransacao(sessaoJwt, conexao -> new DocumentoDAO(conexao)
                        .listarDocumentoObservacaoPorIdDocumento(idDocumento));
        var observacoes = new ArrayList<DocumentoObservacaoVO>();
        documentoObservacaoList.stream().forEach(o -> {
            DocumentoObservacaoVO obs = new DocumentoObservacaoVO(o);
            // Performs the same steps as DocumentoObservacaoVO.comUsuario, written out inline
            // here.
            String nomeUsuarioComentario = new ContaControlador().obterNomeUsuario(o.getIdUsuarioCriador());
            obs.setNomeUsuarioCriador(nomeUsuarioComentario);
            observacoes.add(obs);
        });
        return observacoes;
    }
}
