/*
 * A Spring service that turns a stored document into a PDF carrying its signature details. buscar
 * assembles a DocumentoFormulario with the creator name, signers, observations and a modified
 * attachment as a data URI. It reports a missing document, or a logged-in user without a linked
 * person, as messages on the form. obterAnexoModificado loads the document and its signed
 * signatures, builds authenticity data from them and the consultation link, and decodes the stored
 * attachment. It then hands the attachment to PdfAssinaturaGuard with a callback that writes the
 * changes through PDFUtil. The session in sessaoJwt opens the connections and is returned by
 * getUsuarioConexao.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.AutenticidadeAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.ModificacoesAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfAssinaturaGuard;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.sql.Timestamp;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DocumentoPAdESControlador implements UsuarioLogadoResolver {

    private static final Logger log = LoggerFactory.getLogger(DocumentoPAdESControlador.class);

    /**
     * Used to open connections, look up the logged-in person and resolve client ids; it is
     * injected with the other collaborators through the Lombok-generated constructor.
     */
    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    private final DocumentoObservacoesControlador obsControlador;
    private final DocumentoAssinaturaControlador assinaturaControlador;
    private final AnexoControlador anexoControlador;

    /**
     * Monta o formulário do documento com assinantes, observações e o anexo modificado.
     * @param documento - modelo do documento
     * @return formulário contendo o anexo
     */
    @Deprecated
    public DocumentoFormulario buscar(DocumentoModel documento) {
        // Resolved before the null check, so it runs even when documento is null.
        var idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        DocumentoFormulario formulario = new DocumentoFormulario();
        EsMensagens esMensagens = new EsMensagens();
        // A null document returns a form holding only a notice, and no connection is opened.
        if (documento == null) {
            esMensagens.adicionarNovoAviso("Nenhum registro encontrado");
            formulario.setEsMensagens(esMensagens);
            return formulario;
        }

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            PessoaVO pessoaLogada = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
            if (pessoaLogada == null) {
                // Writes to the message holder the form already has; the local esMensagens is not
                // attached to the form on this path.
                formulario.getEsMensagens().adicionarNovoAviso("Usuário sem pessoa vinculada");
                return formulario;
            }

            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);

            // The client's parameter record supplies the file directory passed along with the
            // document.
            DocumentoVO documentoVO = new DocumentoVO(documento, parametro.getDiretorioArquivo());

            String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(documento.getIdUsuarioCriador());
            documentoVO.setNomeUsuarioCriador(nomeUsuarioCriador);

            // Signers are resolved relative to the logged-in person's code.
            var assinantes = assinaturaControlador.buscarAssinantesDocumento(pessoaLogada.getCodigo(), documento);
            documentoVO.setAssinantes(assinantes);

            var observacoes = obsControlador.recuperarObservacoes(documento.getIdDocumento());
            documentoVO.setObservacoes(observacoes);

            DocumentoAssinaturaModel ultimaAssinatura = documentoDAO.buscarUltimoAssinaturaPorIdDocumento(documento.getIdDocumento());
            // Passes null as the signature id when the document has no signature yet.
            byte[] anexoModificado = new AnexoControlador().obterDocModificado(documento.getIdDocumento(),
                    ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura() : null,
                    idClienteParametro);

            // Re-encodes the bytes as a PDF data URI, with the same prefix that
            // DocumentoModelBuilder strips on input.
            documentoVO.setAnexo("data:application/pdf;base64," + Base64.getEncoder().encodeToString(anexoModificado));

            formulario.setRetorno(documentoVO);
        } catch (TramitacaoProcessoBusinessException e) {
            log.error(e.getMessage(), e);
            esMensagens.adicionarNovoErro("Houve um problema ao visualizar o documento. O arquivo está corrompido.");
            formulario.setEsMensagens(esMensagens);
        }

        return formulario;
    }

    public byte[] obterAnexoModificado(UUID idDocumento, UUID idUltimaAssinatura, UUID idCliente) {

        // Both DAO reads share this one connection. Try-with-resources closes it after the
        // protected PDF bytes are returned or an exception leaves the block.
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            DocumentoModel documento = new DocumentoDAO(conexao).buscarDocumentoPorIdDocumento(idDocumento);
            List<DocumentoAssinaturaModel> documentoAssinaturas = new DocumentoDAO(conexao).buscarDocumentoAssinaturaAssinadosPorIdDocumento(idDocumento);

            List<AssinaturaVO> assinaturasVO = assinaturaControlador.listarAssinantesAdicionandoCpf(documentoAssinaturas);
            // The latest signing time among the signed entries becomes the authenticity date; with
            // no signed entries it is null.
            Timestamp ultimaDataDeAssinatura = documentoAssinaturas.stream()
                    .map(DocumentoAssinaturaModel::getDataAssinatura)
                    .max(Comparator.naturalOrder())
                    .orElse(null);
        
            String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(documento.getIdUsuarioCriador());
            // The link and the parameter record both use the PARAMETRO client id resolved through
            // getIdClienteTabela.
            final String url = anexoControlador.obterLinkConsultaAnexoAssinado(getIdClienteTabela(TabelasCompartilhadas.PARAMETRO));
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(getIdClienteTabela(TabelasCompartilhadas.PARAMETRO));
            AutenticidadeAnexoVO autenticidadeVO = new AutenticidadeAnexoVO(idDocumento, nomeUsuarioCriador, ultimaDataDeAssinatura, assinaturasVO, url);
            ModificacoesAnexoVO modificacoesVO = new ModificacoesAnexoVO();

            // Keeps the text after the first comma of the stored data URI, which is the Base64
            // body. A value with no comma makes index 1 throw ArrayIndexOutOfBoundsException.
            byte[] anexo = Base64.getDecoder().decode(documento.getAnexo(parametro.getDiretorioArquivo()).split(",")[1]);

            modificacoesVO.setAnexo(anexo);
            
            modificacoesVO.setAutenticidade(autenticidadeVO);

            // The callback ignores the bytes it is given and builds its output from
            // modificacoesVO, which already holds the same decoded array along with the
            // authenticity data.
            return PdfAssinaturaGuard.protegerDeModificacao(anexo, bytes -> {
                return PDFUtil.inserirModificacoesAnexo(modificacoesVO);
            });
        }
    }

    @Override
    public UsuarioLogado getUsuarioConexao() {
        return sessaoJwt;
    }
}
