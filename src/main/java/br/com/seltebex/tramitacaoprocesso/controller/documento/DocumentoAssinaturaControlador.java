/*
 * Builds view objects for the signatures on a document, adding signer data from the person
 * records. listarAssinantesAdicionandoCpf keeps only signatures that have a signing date and no
 * deletion date, and sets each signer's CPF or CNPJ. buscarAssinantesDocumento loads every
 * signature of a document and maps each one to a DocumentoAssinanteVO with name and email. While
 * mapping, it also marks the document as read for the logged-in person. The JWT session and the
 * DocumentoControlador come from the constructor and are shared by every call.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class DocumentoAssinaturaControlador {

    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    private final DocumentoControlador documentoControlador;

    /**
     * Gera a lista de AssinaturaVO das assinaturas ativas, com o cpf do assinador
     */
    public List<AssinaturaVO> listarAssinantesAdicionandoCpf(final List<DocumentoAssinaturaModel> assinaturasGerais) {
        // A signature that is signed but deleted is dropped, and so is one that is pending. A
        // separate connection is opened and closed for each signature that remains, so the
        // database is queried once per signer.
        return assinaturasGerais.stream()
                .filter(ass -> ass.getDataAssinatura() != null)
                .filter(ass -> ass.getDataExclusao() == null)
                .map(ass -> {
                    final var assinaturaVO = new AssinaturaVO(ass);
                    try (final var conexao = new Conexao(sessaoJwt, true)) {
                        final PessoaDAO pessoaDao = new PessoaDAO(conexao);
                        final PessoaScpModel pessoaScpModel = pessoaDao.buscarPessoaScpPorCodPessoa(ass.getPessoa().getCodigo());

                        // When no person record is found, this method does not set the CPF and
                        // leaves the VO as its constructor built it.
                        if (pessoaScpModel != null) {
                            final String cpfAssinador = pessoaScpModel.getCpfOuCnpj();
                            assinaturaVO.setCpfAssinador(cpfAssinador);
                        }
                    }
                    return assinaturaVO;
                })
                .toList();
    }

    public List<DocumentoAssinanteVO> buscarAssinantesDocumento(final Integer codPessoaLogada,
                                                                final DocumentoModel documento) {
        // The signatures are read without a transaction. Deleted and unsigned signatures are not
        // filtered here, unlike in listarAssinantesAdicionandoCpf.
        final List<DocumentoAssinaturaModel> documentoAssinaturaList = ExecutorTransacaoBanco.buscarSemTransacao(sessaoJwt,
                conexao -> new DocumentoDAO(conexao).listarDocumentoAssinaturaPorIdDocumento(documento.getIdDocumento()));

        // Mapping has a side effect. The logged-in person's signature may be marked as read, and a
        // failure throws from inside the stream, which aborts the whole list.
        return documentoAssinaturaList.stream()
                .map(assinatura -> mapModelToVO(documento.getIdCliente(), codPessoaLogada, assinatura))
                .toList();
    }

    private DocumentoAssinanteVO mapModelToVO(final UUID idCliente,
                                              final Integer codPessoaLogada,
                                              final DocumentoAssinaturaModel assinatura) {
        // The check also performs the "mark as read" write. An error result from that write
        // becomes a business exception.
        if (erroAoValidarVisualicaoDocumento(codPessoaLogada, assinatura)) {
            throw new TramitacaoProcessoBusinessException("Erro ao marcar documento como lido.");
        }

        final DocumentoAssinanteVO assinante = new DocumentoAssinanteVO(assinatura);

        // A new PessoaControlador is built from the session for each signer.
        final PessoaScpModel assinanteScp = new PessoaControlador(sessaoJwt)
                .buscarPessoaScpPorCodPessoa(assinatura.getPessoa().getCodigo(), null);
        // The name stays null when the signer has no person record.
        assinante.setNome(assinanteScp != null ? assinanteScp.getNome() : null);

        // The email lookup is scoped to the document's client id, not just the person.
        assinante.setEmail(documentoControlador.buscarEmailPorIdPessoa(idCliente, assinante.getIdPessoa()));

        return assinante;
    }

    private boolean erroAoValidarVisualicaoDocumento(final Integer codPessoaLogada,
                                                     final DocumentoAssinaturaModel assinatura) {
        // The && operators short-circuit, so marcarDocumentoComoLido runs only for the logged-in
        // person's own signature that has no view date yet. A null codPessoaLogada never matches.
        // A null contemErro counts as no error.
        return assinatura.getPessoa().getCodigo().equals(codPessoaLogada)
                && assinatura.getDataVisualizado() == null
                && Boolean.TRUE.equals(documentoControlador.marcarDocumentoComoLido(assinatura).contemErro());
    }


    public DocumentoAssinaturaControlador(final TramitacaoProcessoSessaoJwt sessaoJwt,
                                          final DocumentoControlador documentoControlador) {
        this.sessaoJwt = sessaoJwt;
        this.documentoControlador = documentoControlador;
    }

}
