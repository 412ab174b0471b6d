/*
 * Receives a document upload request and stores it either as one document per attachment or as a
 * single combined document, then optionally shares the result. upload chooses the path from
 * salvarDocumentosSeparadamente. The separate path loads the client's parameters, validates the
 * payload against them and saves each attachment in its own transaction. The combined path is
 * handed to DocumentoControlador. Both paths return a DocumentoUploadResultadoVO whose messages
 * decide whether sharing runs, and the session JWT supplies the connection and the client id for
 * each shared table.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.CompartilhamentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualCompartilhamentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.NomeArquivoIncrementoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.persistence.PersistenceException;
import jakarta.validation.Valid;

import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Service
@Validated
@AllArgsConstructor
public class DocumentoUploadControlador {
    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    private final DocumentoUploadValidador validador;
    private final ComumControlador comumControlador;
    private final DocumentoControlador documentoControlador;
    private final NomeArquivoIncrementoControlador nomeArquivoIncrementoControlador;
    private final SimpMessagingTemplate simpMessagingTemplate;
    private final MesaVirtualCompartilhamentoControlador mesaVirtualCompartilhamentoControlador;

    public EsMensagens upload(DocumentoUploadVO documentoUploadVO) {
        DocumentoUploadResultadoVO docUploadRS = new DocumentoUploadResultadoVO();
        if (documentoUploadVO.isSalvarDocumentosSeparadamente())
            docUploadRS = cadastrarDocumentosSeparadamente(documentoUploadVO);
        else
            docUploadRS = cadastrarDocumentosConcatenadosEmUm(new DocumentoVO(documentoUploadVO));
        
        // Any error stops before sharing, even on the separate path, where other attachments may
        // already be committed because each one commits on its own.
        if (docUploadRS.getEsMensagens().contemErro())
            return docUploadRS.getEsMensagens();
        
        // Sharing is credited to the logged-in user, whose person code is stored in the result
        // before CompartilhamentoVO is built from the result and the request.
        if (documentoUploadVO.isInserirCompartilhamento()) {
            docUploadRS.setCodPessoaCompartilhar(getCodPessoaUsuarioLogado());
            return compartilhar(new CompartilhamentoVO(docUploadRS, documentoUploadVO));
        }
                
        return docUploadRS.getEsMensagens();
    }

    private DocumentoUploadResultadoVO cadastrarDocumentosSeparadamente(DocumentoUploadVO documentoVO) {
        EsMensagens esMensagens = new EsMensagens();
  
        // The connection stays open through validation and saving, and closes when this block
        // exits, including after persistirDocumentosSeparadamente returns.
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(getIdClienteParametro());
            final String diretorioArquivo = parametro.getDiretorioArquivo();
            
            // The file-count limit comes from the client's parameter record, so it can differ from
            // one client to another.
            esMensagens = validador.validar(documentoVO, parametro.getQuantidadeArquivosSimultaneosUpload());
            // The validator's messages become the result's messages, so validation warnings reach
            // the caller along with the outcome of each attachment.
            if (!esMensagens.contemErro())
                return persistirDocumentosSeparadamente(esMensagens, documentoVO, diretorioArquivo, conexao);
        }
            
        // Reached only when validation reported an error; nothing is saved and the validator's
        // messages are returned.
        return new DocumentoUploadResultadoVO(esMensagens);
    }

    private DocumentoUploadResultadoVO cadastrarDocumentosConcatenadosEmUm(DocumentoVO documentoVO) {
        return documentoControlador.cadastrarComResultado(documentoVO);
    }

    public EsMensagens compartilhar(@Valid CompartilhamentoVO compartilhamento) {
        return mesaVirtualCompartilhamentoControlador.compartilhar(compartilhamento, simpMessagingTemplate);
    }

    private DocumentoUploadResultadoVO persistirDocumentosSeparadamente(EsMensagens esMensagens, DocumentoUploadVO documentoUploadVO, String diretorio, Conexao conexao) throws PersistenceException {
        final DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
        DocumentoUploadResultadoVO docUploadRS = new DocumentoUploadResultadoVO(esMensagens);

        // Each attachment gets its own transaction: a failure rolls back only that attachment,
        // records an error naming it and lets the loop go on, so two of three files can be saved
        // while the third fails.
        for (AnexoUploadVO anexo : documentoUploadVO.getAnexos()) {
            conexao.beginTransaction();
            try {
                // Each document takes the shared fields from the request, the session's client, a
                // code based on the document table's client id, a name made unique from the
                // attachment's own name, and the attachment content with the storage directory
                // from the parameters.
                DocumentoModel documentoModel = DocumentoModelBuilder.init()
                    .comPayload(new DocumentoVO(documentoUploadVO))
                    .comIdClienteSessao(sessaoJwt)
                    .comCodigoIncrementadoEExercicioAtual(getIdClienteDocumento(), sessaoJwt)
                    .comNome(nomeArquivoIncrementoControlador.obtemProximoNomeUnico(anexo.getNome()))
                    .comAnexo(anexo.getAnexo(), diretorio)
                    .build();
    
                documentoModel = documentoDAO.gravar(documentoModel);
                docUploadRS.add(documentoModel);
                conexao.commitTransaction();
                // Success is recorded only after the commit has completed.
                docUploadRS.getEsMensagens().adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                docUploadRS.getEsMensagens().adicionarNovoErro("Erro ao salvar documento:" + anexo.getNome());
            }
        }

        return docUploadRS;
    }

    /**
     * Looks up the logged-in person by the session CPF, under the client id mapped for the virtual
     * desk drawer table, and returns that person's code.
     */
    private Integer getCodPessoaUsuarioLogado() {
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
            PessoaVO pessoaLogada = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), idClienteMesaVirtual);
            return pessoaLogada.getCodigo();
        }
    }

    private UUID getIdClienteParametro() {
        return comumControlador.idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
    }

    private UUID getIdClienteDocumento() {
        return comumControlador.idClienteTabelas(sessaoJwt, TabelasCompartilhadas.DOCUMENTO);

    }
}
