/*
 * Serves the document screens of the virtual desk: it lists, registers, opens, shares, signs,
 * rejects, cancels, excludes and zips PDF documents. Most public methods resolve a per-table
 * client id through ComumControlador, open their own Conexao and work through DocumentoDAO and
 * related DAOs. The Conexao runs as the JWT session user, or as the integration user when a client
 * id is passed for the external-link flow. Writes run between beginTransaction and
 * commitTransaction, with a rollback in the catch, and the outcome is reported in EsMensagens
 * instead of thrown. Signing in gravarDadosAssinatura finds or creates the signer's row,
 * recomputes the document situation, hands the work to AssinaturaDocumentoControlador or to a
 * supplied function, and saves the date only once a signed-file hash exists. Advanced signing
 * through the external link first goes through a per-signature striped lock that checks the
 * validation code and logs every attempt for the lockout policy.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.AssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.ConcatenarPdfs;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoParamsVO;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoVO;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoVO;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.TipoAviso;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoTemplate;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.usuario.UsuarioContaUtil;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.AssinaturaCertificadoItensDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoHistoricoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoObservacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.documento.TipoDocumentoDespesa;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.DocumentoCompartilhadoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.DocumentoCompartilhadoModel;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.ResolvedorAcessoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinanteDAO;
import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinanteModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.logassinatura.LogAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.logassinatura.LogAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.PathVariable;

@Service
public class DocumentoControlador {
    private static final Logger log = LoggerFactory.getLogger(DocumentoControlador.class);
    /**
     * Injected session that supplies the user id, CPF and connection identity. A null getIdUsuario
     * is read as a call without user authentication in
     * buscarDocumentoAssinaturaPorNumeroEExercicio, and the signing methods compare getIdUsuario
     * with the document's creator.
     */
    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    /**
     * Data-URL prefix without its trailing comma. validar requires each attachment to start with
     * it, concatenarAnexos strips it plus the comma before Base64 decoding, and buscar prepends it
     * plus a comma to the encoded output. So an attachment string is always prefix, comma, then
     * the Base64 payload.
     */
    private static final String MIME_TYPE_PDF = "data:application/pdf;base64";

    /**
     * Mensagem unica para as recusas por falta de pessoa ou de assinatura vinculada ao usuario.
     */
    private static final String USUARIO_SEM_PERMISSAO_ASSINAR = "Usuário não tem permissão para assinar";

    /**
     * Mensagem para o codigo de validacao do assinante externo que nao confere com o CPF do assinante.
     */
    private static final String MENSAGEM_VALIDACAO_ASSINANTE_FALHOU = "Não foi possível validar os dados informados.".concat(" Verifique e tente novamente.");

    /**
     * Explica ao assinante quando a assinatura externa foi bloqueada por excesso de tentativas.
     */
    private static final String MENSAGEM_ASSINATURA_BLOQUEADA = "Número de tentativas excedido. Por segurança, este link ficará temporariamente indisponível.".concat(" Tente novamente mais tarde ou solicite um novo envio ao responsável pelo documento.");

    public DocumentoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Lists one page of folder documents, or of shared documents when the request marks them as
     * shared, and decorates each row with its creator, live signers and sharing details. Every row
     * costs extra queries: the full model is reloaded for its signers, a name lookup runs per row,
     * and share lookups run in shared mode.
     */
    public DocumentoFormularioListagem listarDocumentosPorPasta(DocumentoVO documentoRequest,
                                                                ParamsPaginacaoVO paramsPaginacaoVO) {
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        // Rewrites the client's sort keys to documento-qualified names before the page query. For
        // example, SORT nome becomes documento.nome and nomeSituacao becomes documento.situacao.
        paramsPaginacaoVO.replaceAll(ParamsPaginacaoTemplate.OpcaoQuery.SORT, "codigo", "documento.codigo");
        paramsPaginacaoVO.replaceAll(ParamsPaginacaoTemplate.OpcaoQuery.SORT, "exercicio", "documento.exercicio");
        paramsPaginacaoVO.replaceAll(ParamsPaginacaoTemplate.OpcaoQuery.SORT, "nome", "documento.nome");
        paramsPaginacaoVO.replaceAll(ParamsPaginacaoTemplate.OpcaoQuery.SORT, "dataCriacao", "documento.dataCriacao");
        paramsPaginacaoVO.replaceAll(ParamsPaginacaoTemplate.OpcaoQuery.SORT, "nomeSituacao", "documento.situacao");
        DocumentoFormularioListagem formularioListagem = new DocumentoFormularioListagem();
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            UUID idPessoaCompartilhada = null;
            UUID idUsuarioCompartilhador = null;
            // Both ids stay null for a plain folder listing. In shared mode only one is set: the
            // person id for shared-with-me, or the session user id for shared-by-me. The blocks
            // further down choose their work by which of the two is non-null.
            if (documentoRequest.isCompartilhado()) {
                if (documentoRequest.isCompartilhadoComigo()) {
                    // The filter for shared-with-me uses the person found by the session CPF, not
                    // the user id, because the person-side share lookups further down are keyed by
                    // pessoa.
                    PessoaVO pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(),
                                                                                               null);
                    idPessoaCompartilhada = pessoa.getId();
                } else {
                    idUsuarioCompartilhador = this.sessaoJwt.getIdUsuario();
                }
            }
            DocumentoCompartilhadoParamsVO docCompartilhadoParams = DocumentoCompartilhadoParamsVO.buildDocCompartilhadoParams(
                    documentoRequest, idUsuarioCompartilhador, idPessoaCompartilhada, idClienteDocumento);
            // Define se deve filtrar apenas documentos da pasta integrada
            docCompartilhadoParams.setPastaIntegrada(
                    documentoRequest.getPastaIntegrada() != null ? documentoRequest.getPastaIntegrada() : false);
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            Pagina<DocumentoModel> paginaDocumentos = documentoDAO.listarDocumentos(docCompartilhadoParams,
                                                                                    paramsPaginacaoVO);
            // An empty page returns a form with no rows, no messages and totalCount left unset.
            if (paginaDocumentos.getRegistros().isEmpty()) {
                return formularioListagem;
            }
            DocumentoModel docComAssinantes;
            DocumentoVO documento;
            String nomeUsuarioCriador;
            for (DocumentoModel d : paginaDocumentos.getRegistros()) {
                // Each page row is reloaded by id because only the full model carries its
                // assinantes collection, so this costs one extra query per row.
                docComAssinantes = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                documento = new DocumentoVO(d);
                nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(d.getIdUsuarioCriador());
                documento.setNomeUsuarioCriador(nomeUsuarioCriador);
                // Signer rows that have a dataExclusao are dropped, so logically excluded signers
                // never reach the screen.
                List<DocumentoAssinanteVO> assinantesVO = docComAssinantes.getAssinantes().stream().
                        filter(a -> a.getDataExclusao() == null).map(DocumentoAssinanteVO::new).collect(Collectors.toList());
                for (DocumentoAssinanteVO assinanteVO : assinantesVO) {
                    // A name lookup runs only for signers that have already signed and have no
                    // name. buscarNomeAssinantePorPessoa returns null on failure, so one bad
                    // lookup leaves that name blank and the listing goes on.
                    if (Boolean.TRUE.equals(assinanteVO.getAssinado()) &&
                            (assinanteVO.getNome() == null || assinanteVO.getNome().isBlank())) {
                        assinanteVO.setNome(buscarNomeAssinantePorPessoa(
                                docComAssinantes, assinanteVO.getIdDocumentoAssinatura()));
                    }
                }
                documento.setAssinantes(assinantesVO);
                if (idPessoaCompartilhada != null) {
                    List<DocumentoCompartilhadoModel> compartilhamentos =
                            new DocumentoCompartilhadoDAO(conexao)
                                    .listarCompartilhamentosQueAlcancam(d.getIdDocumento(), idPessoaCompartilhada);
                    // Several shares can reach the same person for one document. The resolver
                    // reduces them to a single share whose creator name, access type and deadline
                    // are shown, and a null result leaves those fields unset.
                    DocumentoCompartilhadoModel dc = new ResolvedorAcessoDocumento().resolver(compartilhamentos);
                    if (dc != null) {
                        String nomeUsuarioCompartilhador = new ContaControlador()
                                .obterNomeUsuario(dc.getIdUsuarioCriador());
                        documento.setNomeUsuarioCompartilhador(nomeUsuarioCompartilhador);
                        documento.setTipoAcesso(dc.getTipoAcesso());
                        documento.setTipoAcessoDescricao(
                                dc.getTipoAcesso() != null ? dc.getTipoAcesso().getDescricao() : null);
                        documento.setDataPrazoAcesso(dc.getDataPrazoAcesso());
                    }
                }
                if (idUsuarioCompartilhador != null) {
                    List<DocumentoCompartilhadoModel> docCompList = new DocumentoCompartilhadoDAO(conexao)
                            .listarDocumentoCompartilhadoPorIdDocumentoEIdUsuarioCriador(d.getIdDocumento(),
                                                                                         idUsuarioCompartilhador);
                    for (DocumentoCompartilhadoModel dc : docCompList) {
                        DocumentoCompartilhadoVO docCompartilhadoVO = new DocumentoCompartilhadoVO(dc);
                        // A share to a tramitação location is skipped when the document already
                        // lists the same location for the same document, so each location appears
                        // once and is labelled with the location's name. A share to a person is
                        // instead labelled with the SCP name found by the person's code, or null.
                        if (docCompartilhadoVO.getIdLocalTramitacao() != null) {
                            Boolean jaPossuiLocalCompartilhado = documento.getDocumentosCompartilhados().stream()
                                    .anyMatch(vo -> docCompartilhadoVO.getIdLocalTramitacao()
                                            .equals(vo.getIdLocalTramitacao()) &&
                                            docCompartilhadoVO.getIdDocumento().equals(vo.getIdDocumento()));
                            if (jaPossuiLocalCompartilhado) continue;
                            docCompartilhadoVO.setNomeUsuarioCompartilhado(
                                    dc.getLocalTramitacao().getNome());
                        } else {
                            PessoaScpModel pessoaScp = new PessoaControlador(this.sessaoJwt)
                                    .buscarPessoaScpPorCodPessoa(dc.getPessoa().getCodigo(), null);
                            docCompartilhadoVO.setNomeUsuarioCompartilhado(
                                    pessoaScp != null ? pessoaScp.getNome() : null);
                        }
                        documento.getDocumentosCompartilhados().add(docCompartilhadoVO);
                    }
                }
                formularioListagem.getData().add(documento);
            }
            formularioListagem.setTotalCount(paginaDocumentos.getQuantidadeTotal());
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }

    /**
     * Pages the history of documents involving the session user, adding each row's signing date
     * and viewed date. orderBy must be non-null because it is rewritten before anything else.
     */
    public DocumentoFormularioListagem listarHistoricoDocumentos(DocumentoVO documentoRequest,
                                                                 Integer skip,
                                                                 Integer take,
                                                                 String orderBy) {
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        Integer numeroPaginaAtual = 1;
        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }
        if (skip != null && skip > 0) {
            // Converts the offset to a 1-based page number. With skip=40 and take=20 the page is
            // 3, and a null or zero skip stays on page 1.
            numeroPaginaAtual = (skip / take) + 1;
        }
        // String.replaceAll is a regex replace on every occurrence. For example, "dataCriacao
        // desc" becomes "documento.dataCriacao desc".
        orderBy = orderBy.replaceAll("exercicio", "documento.exercicio");
        orderBy = orderBy.replaceAll("dataCriacao", "documento.dataCriacao");
        orderBy = orderBy.replaceAll("nomeSituacao", "documento.situacao");
        DocumentoFormularioListagem formularioListagem = new DocumentoFormularioListagem();
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            PessoaVO pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(), null);
            // Any creator id the client sent is overwritten with the session user before the
            // query, and the person id found by CPF goes along as a separate argument.
            documentoRequest.setIdUsuarioCriador(this.sessaoJwt.getIdUsuario());
            Pagina<DocumentoHistoricoModel> paginaDocumentos = documentoDAO.listarHistorico(idClienteDocumento,
                                                                                            documentoRequest,
                                                                                            pessoa.getId(),
                                                                                            numeroPaginaAtual,
                                                                                            take,
                                                                                            orderBy);
            if (paginaDocumentos.getRegistros().isEmpty()) {
                return formularioListagem;
            }
            paginaDocumentos.getRegistros().stream().forEach(d -> {
                DocumentoVO documento = new DocumentoVO(d.getDocumentoModel());
                String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(
                        d.getDocumentoModel().getIdUsuarioCriador());
                documento.setNomeUsuarioCriador(nomeUsuarioCriador);
                documento.setDataAssinatura(d.getDataAssinatura());
                documento.setDataVisualizado(d.getDataVisualizado());
                formularioListagem.getData().add(documento);
            });
            formularioListagem.setTotalCount(paginaDocumentos.getQuantidadeTotal());
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }

    /**
     * Lists the documents that still wait for the logged person's signature: first the pending
     * signature rows, then a page of the documents they point to. Creator names come from one bulk
     * map of system users, not from one lookup per row.
     */
    public DocumentoFormularioListagem listarDocumentosRecebidos(Integer skip,
                                                                 Integer take,
                                                                 String orderBy,
                                                                 String filter,
                                                                 HttpServletRequest request) {
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        UUID idClientePessoa = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);
        Integer numeroPaginaAtual = 1;
        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }
        if (skip != null && skip > 0) {
            numeroPaginaAtual = (skip / take) + 1;
        }

        // The order of these rewrites matters. nomeSituacao is rewritten before the bare nome;
        // otherwise "nomeSituacao" would first become "documento.nomeSituacao" and then
        // "documento.documento.situacao". With this order it ends as "documento.situacao", which
        // contains no further "nome".
        orderBy = orderBy.replaceAll("codigo", "documento.codigo");
        orderBy = orderBy.replaceAll("exercicio", "documento.exercicio");
        orderBy = orderBy.replaceAll("nomeSituacao", "documento.situacao");
        orderBy = orderBy.replaceAll("nome", "documento.nome");
        orderBy = orderBy.replaceAll("dataCriacao", "documento.dataCriacao");
        DocumentoFormularioListagem formularioListagem = new DocumentoFormularioListagem();
        EsMensagens esMensagens = new EsMensagens();
        // The SCP person is found by CPF before the connection opens. Without it, or without a
        // local PessoaModel for that client and person code, the method returns an empty form
        // whose message list is empty.
        PessoaScpModel pessoaScpLogada = new ComumControlador().getPessoaScpPorCpf(this.sessaoJwt.getCpf(), this.sessaoJwt);
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            PessoaModel pessoaLogada = null;
            if (pessoaScpLogada != null) {
                pessoaLogada = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
                                                                                         pessoaScpLogada.getCodPessoa());
            }
            if (pessoaLogada == null) {
                formularioListagem.setEsMensagens(esMensagens);
                return formularioListagem;
            }
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            List<DocumentoAssinaturaModel> assinantes = documentoDAO.listarDocumentoAssinaturaPendentePorIdPessoa(
                    pessoaLogada.getIdPessoa());
            // Collects the document id of each pending signature row; these ids limit the paged
            // document query that follows.
            List<UUID> idsDocumentos = assinantes.stream().map(a -> a.getDocumento().getIdDocumento()).collect(Collectors.toList());
            Pagina<DocumentoModel> paginaDocumentos = documentoDAO.listarDocumentosPorListaIdDocumento(
                    idClienteDocumento, idsDocumentos, numeroPaginaAtual, take, orderBy, filter);
            if (paginaDocumentos.getRegistros().isEmpty()) {
                return formularioListagem;
            }
            Map<UUID, String> mapUsuarios = UsuarioContaUtil.getNomeTodosUsuariosPorSistema(idClientePessoa, request);
            // If the bulk name map cannot be loaded, the whole page is dropped and an error is
            // returned, instead of rows without names.
            if (mapUsuarios == null) {
                esMensagens.adicionarNovoErro("Não foi possível carregar os nomes dos usuários criadores dos documentos.");
                formularioListagem.setEsMensagens(esMensagens);
                return formularioListagem;
            }
            paginaDocumentos.getRegistros().stream().forEach(d -> {
                DocumentoVO documento = new DocumentoVO(d);
                String nomeUsuarioCriador = mapUsuarios.get(d.getIdUsuarioCriador());
                documento.setNomeUsuarioCriador(nomeUsuarioCriador);
                formularioListagem.getData().add(documento);
            });
            formularioListagem.setTotalCount(paginaDocumentos.getQuantidadeTotal());
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }

    /**
     * Fetches a document by number and year within the client's document scope. There is no catch
     * here, so DAO failures reach the caller while try-with-resources still closes the connection.
     */
    public DocumentoModel busacrDocumentoPorNumeroEExercicio(Integer numero, Integer exercicio) {
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            DocumentoModel documento = documentoDAO.buscarDocumentoPorNumeroEExercicio(idClienteDocumento,
                    numero, exercicio);
            return documento;
        }
    }

    public DocumentoFormulario buscarDocumentoAssinaturaPorNumeroEExercicio(Integer numero, Integer exercicio, String idCliente) {
        UsuarioLogado usuario;
        UUID idClienteParametro;
        UUID idClienteDocumento;
        // In the unauthenticated branch idCliente must be a UUID string. UUID.fromString throws
        // IllegalArgumentException on anything else, and it does so before the try, so the error
        // reaches the caller.
        if (this.sessaoJwt.getIdUsuario() == null) { // chamada sem autenticacao de usuario
            usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteParametro = new ComumControlador().idClienteTabelas(UUID.fromString(idCliente),
                                                                         TabelasCompartilhadas.PARAMETRO);
            idClienteDocumento = new ComumControlador().idClienteTabelas(UUID.fromString(idCliente),
                                                                         TabelasCompartilhadas.DOCUMENTO);
        } else {
            usuario = this.sessaoJwt;
            idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        }
        DocumentoFormulario formulario = new DocumentoFormulario();
        EsMensagens esMensagens = new EsMensagens();
        // The connection runs as the integration user or as the session, whichever was chosen
        // above. The file directory from the client parameters is passed to the VO so it can
        // locate the document's file.
        try (Conexao conexao = new Conexao(usuario)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            DocumentoAssinaturaModel assinatura = documentoDAO.buscarDocumentoAssinaturaPorNumeroEExercicio(
                    idClienteDocumento, numero, exercicio);
            // When no signature matches the number and year, the form comes back with no retorno
            // and no message.
            if (assinatura != null) {
                DocumentoVO documentoVo = new DocumentoVO(assinatura.getDocumento(), assinatura, parametro.getDiretorioArquivo());
                String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(
                        assinatura.getDocumento().getIdUsuarioCriador());
                documentoVo.setNomeUsuarioCriador(nomeUsuarioCriador);
                formulario.setRetorno(documentoVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formulario.setEsMensagens(esMensagens);
        }
        return formulario;
    }

    /**
     * Cadastra o documento e devolve apenas as mensagens do cadastro.
     */
    public EsMensagens cadastrar(DocumentoVO documentoVO) {
        DocumentoUploadResultadoVO resultado = cadastrarComResultado(documentoVO);
        return resultado.getEsMensagens();
    }

    /**
     * Registers one document from the uploaded PDFs and returns both the messages and the saved
     * model. Validation runs first; the next code is taken per year, the files are written to the
     * parameter directory, and the record is saved in its own transaction.
     */
    public DocumentoUploadResultadoVO cadastrarComResultado(DocumentoVO documentoVO) {
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        DocumentoModel documento = new DocumentoModel();
        DocumentoUploadResultadoVO docUploadRS = new DocumentoUploadResultadoVO(esMensagens);
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            // Validation errors return before any transaction starts, with the result's document
            // list left empty.
            esMensagens.adicionar(this.validar(documentoVO));
            if (esMensagens.contemErro()) {
                return docUploadRS;
            }
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            conexao.beginTransaction();

            try {
                Integer exercicio = TreatDate.getYear(new Date());
                // The new code is the client's highest code for the current year plus one; if the
                // last one is 41, the new document gets 42.
                Integer codigo = documentoDAO.buscarUltimoCodigoPorIdCliente(idClienteDocumento, exercicio) + 1;
                documento.setCodigo(codigo);
                documento.setExercicio(exercicio);
                documento.setIdCliente(idClienteDocumento);
                documento.setNome(documentoVO.getNome());
                documento.setPaginado(documentoVO.getPaginar() != null && documentoVO.getPaginar());
                // validar has already required at least one attachment, so get(0) is reached only
                // with a non-empty list. Two or more attachments are merged into one PDF file on
                // disk and marked with the PDF MIME prefix.
                if (documentoVO.getAnexos().size() > 1) {
                    String nomeArquivo = this.concatenarAnexos(documentoVO.getAnexos(), parametro.getDiretorioArquivo());
                    documento.setNomeArquivo(nomeArquivo);
                    documento.setMime(MIME_TYPE_PDF);
                } else {
                    documento.setAnexo(documentoVO.getAnexos().get(0), parametro.getDiretorioArquivo());
                }
                // The original file name is kept next to the current one so a later signed copy
                // can be told apart from it; excluir removes both files when they differ.
                documento.setNomeArquivoOriginal(documento.getNomeArquivo());
                documento.setSituacao(SituacaoDocumento.ABERTO);
                // The location and folder are attached as models that carry only their id, which
                // is enough for the save to store the reference.
                if (documentoVO.getIdLocalTramitacao() != null) {
                    LocalTramitacaoModel local = new LocalTramitacaoModel();
                    local.setIdLocalTramitacao(documentoVO.getIdLocalTramitacao());
                    documento.setLocalTramitacao(local);
                }
                if (documentoVO.getIdMesaVirtualPasta() != null) {
                    MesaVirtualPastaModel pasta = new MesaVirtualPastaModel();
                    pasta.setIdMesaVirtualPasta(documentoVO.getIdMesaVirtualPasta());
                    documento.setMesaVirtualPasta(pasta);
                }
                documentoDAO.gravar(documento);
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
                docUploadRS.add(documento);
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return docUploadRS;
    }

    /**
     * Collects every problem in one pass instead of stopping at the first. The name must be
     * present and free of path-like characters, each attachment must be a PDF data URL, and a
     * folder is required.
     */
    public EsMensagens validar(DocumentoVO documento) {
        EsMensagens esMensagens = new EsMensagens();
        if (documento.getNome() == null
                || documento.getNome().isBlank()) {
            esMensagens.adicionarNovoErro("Nome do documento é obrigatório.");
        } else {
            // A name such as "Ata 1/2" is refused because of the "/". The loop breaks after the
            // first hit, so the name message appears only once.
            List<String> caracteresInvalidos = List.of("/", "\\", "?", ":", "<", ">", "*", "\"", "|");
            String nomeDoc = documento.getNome();
            for (String car : caracteresInvalidos) {
                if (nomeDoc.contains(car)) {
                    esMensagens.adicionarNovoErro("O nome do documento contém caracteres inválidos");
                    break;
                }
            }
        }
        if (documento.getAnexos() == null || documento.getAnexos().isEmpty()) {
            esMensagens.adicionarNovoErro("Anexo é obrigatório.");
        } else {
            // Each non-PDF attachment adds its own copy of the message, so two bad files give two
            // identical errors.
            for (String anexo : documento.getAnexos()) {
                if (!anexo.startsWith(MIME_TYPE_PDF)) {
                    esMensagens.adicionarNovoErro("Um ou mais anexos inválidos.");
                }
            }
        }
        if (documento.getIdMesaVirtualPasta() == null) {
            esMensagens.adicionarNovoErro("Pasta é obrigatório.");
        }
        return esMensagens;
    }

    /**
     * Decodes each data URL to bytes in list order, so the merged PDF keeps the upload order, and
     * then lets ConcatenarPdfs write the result under diretorioArq and return its file name.
     */
    private String concatenarAnexos(List<String> anexos, String diretorioArq) {
        List<byte[]> pdfs = new ArrayList<>();
        anexos.stream().forEach(a -> {
            // The prefix plus comma is used as a regex, but none of its characters has a special
            // meaning there, so it is removed literally. Base64's basic decoder throws
            // IllegalArgumentException on non-Base64 characters, which the caller's catch turns
            // into a rollback.
            String anexo = a.replaceAll(MIME_TYPE_PDF.concat(","), "");
            pdfs.add(Base64.getDecoder().decode(anexo));
        });
        String nomePdfsConcatenados = new ConcatenarPdfs().mesclarDocumentos(pdfs, diretorioArq);
        return nomePdfsConcatenados;
    }

    /**
     * Removes at most one duplicated, still unsigned signer row per call. The document is loaded
     * through buscar, signers are grouped by person, only the persons with more than one row are
     * kept, and the first unsigned row among them is deleted.
     */
    public void removerAssinantesDuplicados(UUID idDocumento) {
        DocumentoFormulario documento = this.buscar(idDocumento);
        // Every signer must have an idPessoa, because Collectors.groupingBy throws
        // NullPointerException on a null key, and this step runs outside the try.
        Map<UUID, List<DocumentoAssinanteVO>> assinantesAgrupados = documento.getRetorno().getAssinantes().stream()
                .collect(Collectors.groupingBy(DocumentoAssinanteVO::getIdPessoa));
        List<DocumentoAssinanteVO> assinanteReponsavel = assinantesAgrupados.values().stream()
                .filter(lista -> lista.size() > 1)
                .flatMap(List::stream)
                .collect(Collectors.toList());
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            // For example, person A with one signed and one unsigned row and person B with a
            // single row leaves only A's unsigned row, which is the one deleted. When no
            // duplicated row is unsigned, get(0) throws inside the try and the exception is only
            // printed.
            assinanteReponsavel = assinanteReponsavel.stream().filter(ass -> !ass.getAssinado()).
                    collect(Collectors.toList());
            DocumentoAssinaturaModel documentoAssinatura = new DocumentoDAO(conexao).
                    buscarDocumentoAssinaturaPorIdDocumentoAssinatura(assinanteReponsavel.get(0).getIdDocumentoAssinatura());
            conexao.beginTransaction();
            conexao.excluir(documentoAssinatura);
            conexao.commitTransaction();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Nome da pessoa no SCP do assinante indicado, a partir do codigo da pessoa vinculada a
     * assinatura. Retorna {@code null} se nao houver registro ou se a consulta falhar.
     */
    private String buscarNomeAssinantePorPessoa(DocumentoModel documento, UUID idDocumentoAssinatura) {
        try {
            return documento.getAssinantes().stream()
                    .filter(a -> idDocumentoAssinatura != null
                            && idDocumentoAssinatura.equals(a.getIdDocumentoAssinatura())
                            && a.getPessoa() != null)
                    .findFirst()
                    .map(a -> new PessoaControlador(this.sessaoJwt)
                            .buscarPessoaScpPorCodPessoa(a.getPessoa().getCodigo(), null))
                    .map(PessoaScpModel::getNome)
                    .orElse(null);
        } catch (Exception e) {
            // falha na busca do nome nao interrompe a listagem; o assinante segue sem nome.
            log.warn("Nao foi possivel obter o nome do assinante {}; a listagem segue sem o nome.",
                    idDocumentoAssinatura, e);
            return null;
        }
    }

    /**
     * Assinaturas externas do documento, com nome, data e tipo da assinatura.
     *
     * <p>Sem pessoa logada, sem documento, sem assinaturas externas ou em caso de erro, retorna lista
     * vazia.
     */
    public List<AssinanteVO> listarAssinantesExternos(UUID idDocumento) {
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            PessoaVO pessoaLogada = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(), null);
            DocumentoModel documento = new DocumentoDAO(conexao).buscarDocumentoPorIdDocumento(idDocumento);
            if (pessoaLogada == null || documento == null) {
                return new ArrayList<>();
            }

            UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            // adicionarAssinantesExternos fills the VO's list of external signers; a null list
            // gives an empty result. Each signing time is formatted through TreatDate only when it
            // is present.
            DocumentoVO documentoVO = new DocumentoVO(documento, parametro.getDiretorioArquivo()).
                    adicionarAssinantesExternos();
            if (documentoVO.getExternos() == null) {
                return new ArrayList<>();
            }
            return documentoVO.getExternos().stream()
                    .map(e -> AssinanteVO.externo(
                    e.getNome(),
                    e.getAssinadoEm() != null ? TreatDate.getDataEHora(e.getAssinadoEm()) : null,
                    e.getTipoAssinatura()))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.warn("Nao foi possivel obter as assinaturas externas do documento {}.", idDocumento, e);
            return new ArrayList<>();
        }
    }

    /**
     * Opens one document for the session user. It builds the VO with the creator, signers with SCP
     * names and emails, external signers, observations and cancellation data. It also marks the
     * user's own signature as viewed and returns the latest modified PDF as a data URL.
     */
    public DocumentoFormulario buscar(UUID idDocumento) {
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        DocumentoFormulario formulario = new DocumentoFormulario();
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(idDocumento);
            if (documento == null) {
                esMensagens.adicionarNovoAviso("Nenhum registro encontrado");
                formulario.setEsMensagens(esMensagens);
                return formulario;
            }
            DocumentoVO documentoVO = new DocumentoVO(documento, parametro.getDiretorioArquivo());
            String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(documento.getIdUsuarioCriador());
            documentoVO.setNomeUsuarioCriador(nomeUsuarioCriador);
            List<DocumentoAssinaturaModel> documentoAssinaturaList = documentoDAO.listarDocumentoAssinaturaPorIdDocumento(
                    idDocumento);
            List<DocumentoAssinanteVO> assinantes = new ArrayList<>();
            // The viewer must have a person linked to the session CPF; otherwise the form's own
            // message list gets a warning and the form returns without a retorno.
            PessoaVO pessoaLogada = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(), null);
            if (pessoaLogada == null) {
                formulario.getEsMensagens().adicionarNovoAviso("Usuário sem pessoa vinculada");
                return formulario;
            }
            List<AssinaturaVO> assinaturas = new ArrayList<>();
            documentoAssinaturaList.stream().forEach(a -> {
                // The user's own row is found by person code. The first open records the viewed
                // timestamp through marcarDocumentoComoLido, which uses its own connection and
                // transaction, and its messages are merged into the form.
                if (a.getPessoa().getCodigo().equals(pessoaLogada.getCodigo()) &&
                        a.getDataVisualizado() == null) {
                    formulario.getEsMensagens().adicionar(this.marcarDocumentoComoLido(a));
                }
                DocumentoAssinanteVO assinante = new DocumentoAssinanteVO(a);
                PessoaScpModel assinanteScp = new PessoaControlador(this.sessaoJwt)
                        .buscarPessoaScpPorCodPessoa(a.getPessoa().getCodigo(), null);
                assinante.setNome(assinanteScp != null ? assinanteScp.getNome() : null);
                // The email is looked up per signer from the document's client, which opens two
                // more connections for each signer.
                assinante.setEmail(this.buscarEmailPorIdPessoa(documento.getIdCliente(), assinante.getIdPessoa()));
                assinantes.add(assinante);
                if (a.getDataAssinatura() != null) {
                    assinaturas.add(new AssinaturaVO(a));
                }
            });
            // An error from the read marking stops the method before any VO data is attached to
            // the form.
            if (formulario.getEsMensagens().contemErro()) {
                return formulario;
            }
            documentoVO.setAssinantes(assinantes);
            documentoVO.adicionarAssinantesExternos();
            List<DocumentoObservacaoModel> documentoObservacaoList = documentoDAO.listarDocumentoObservacaoPorIdDocumento(
                    idDocumento);
            documentoVO.adicionarObservacoes(documentoObservacaoList);
            // The cancellation justification, date and user name are copied only for CANCELADO
            // documents.
            if (documento.getSituacao().equals(SituacaoDocumento.CANCELADO)) {
                documentoVO.setJustificativaCancelamento(documento.getJustificativaCancelamento());
                documentoVO.setDataCancelamento(documento.getDataCancelamento());
                String nomeUsuarioCancelamento = new ContaControlador().obterNomeUsuario(
                        documento.getIdUsuarioCancelamento());
                documentoVO.setNomeUsuarioCancelamento(nomeUsuarioCancelamento);
            }
            // The PDF served is the one AnexoControlador gives for the latest signature, or for
            // none when there is no signature, so the viewer sees the most recently signed state.
            DocumentoAssinaturaModel ultimaAssinatura = documentoDAO.buscarUltimoAssinaturaPorIdDocumento(documento.getIdDocumento());
            byte[] anexoModificado = new AnexoControlador().obterDocModificado(documento.getIdDocumento(), ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura() : null, idClienteParametro);
            documentoVO.setAnexo(MIME_TYPE_PDF.concat(",").concat(Base64.getEncoder().encodeToString(anexoModificado)));
            formulario.setRetorno(documentoVO);
        } catch (TramitacaoProcessoBusinessException e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Houve um problema ao visualizar o documento. O arquivo está corrompido.");
            formulario.setEsMensagens(esMensagens);
        }
        return formulario;
    }

    /**
     * Records the first view of a signature row in its own connection. A row that already has a
     * viewed date gives a warning and nothing is written.
     */
    public EsMensagens marcarDocumentoComoLido(DocumentoAssinaturaModel documentoAssinatura) {
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            if (documentoAssinatura.getDataVisualizado() != null) {
                esMensagens.adicionarNovoAviso("Documento já foi visualizado");
                return esMensagens;
            }
            conexao.beginTransaction();
            try {
                // The document is reloaded to confirm it still exists before the timestamp is
                // saved on the signature row.
                DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(documentoAssinatura.getDocumento().getIdDocumento());
                if (documento == null) {
                    esMensagens.adicionarNovoErro("Documento não encontrado");
                    return esMensagens;
                }
                documentoAssinatura.setDataVisualizado(new Timestamp(new Date().getTime()));
                documentoDAO.gravar(documentoAssinatura);
                conexao.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return esMensagens;
    }

    /**
     * Adds the requested signers to each listed document in one transaction, writes an optional
     * observation and moves each document to ENCAMINHADO_ASSINATURA. For example, documents D1 and
     * D2 with signers P1 and P2, where D1 already has P1, add only P2 to D1 and both signers to
     * D2.
     */
    public EsMensagens vincularAssinantesDocumento(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            PessoaDAO pessoaDAO = new PessoaDAO(conexao);
            GrupoAssinanteDAO grupoAssinanteDAO = new GrupoAssinanteDAO(conexao);
            conexao.beginTransaction();
            try {
                if (documentoAssinaturaLoteRequest.getDocumentos() == null ||
                        documentoAssinaturaLoteRequest.getDocumentos().isEmpty()) {
                    esMensagens.adicionarNovoAviso("Nenhuma documento informado");
                    return esMensagens;
                }
                for (DocumentoVO d : documentoAssinaturaLoteRequest.getDocumentos()) {
                    if (d.getIdDocumento() == null) {
                        esMensagens.adicionarNovoAviso("Documento não informado");
                        return esMensagens;
                    }
                    // The signer list belongs to the request, not to the document, so in practice
                    // this check fires on the first document.
                    if (documentoAssinaturaLoteRequest.getAssinantes() == null ||
                            documentoAssinaturaLoteRequest.getAssinantes().isEmpty()) {
                        esMensagens.adicionarNovoAviso("Nenhuma pessoa informada");
                        return esMensagens;
                    }
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                    if (documento == null) {
                        esMensagens.adicionarNovoAviso("Documento não encontrado");
                        return esMensagens;
                    }
                    List<DocumentoAssinaturaModel> assinaturaModel = documentoDAO.listarDocumentoAssinaturaPorIdDocumento(
                            documento.getIdDocumento());
                    for (DocumentoAssinanteVO a : documentoAssinaturaLoteRequest.getAssinantes()) {
                        // A person who already has any signature row on the document is skipped
                        // silently, so sending the same request again adds no duplicates.
                        boolean jaTemAssinatura = assinaturaModel.stream()
                                .filter(ass -> ass.getPessoa() != null)
                                .anyMatch(ass -> ass.getPessoa().getIdPessoa().equals(a.getIdPessoa()));
                        if (jaTemAssinatura) {
                            continue;
                        }
                        DocumentoAssinaturaModel documentoAssinatura = new DocumentoAssinaturaModel();
                        documentoAssinatura.setDocumento(documento);
                        // The null-person check comes after the duplicate check; a null id never
                        // matches an existing row, so it reaches this warning.
                        if (a.getIdPessoa() == null) {
                            esMensagens.adicionarNovoAviso("Pessoa não informada");
                            return esMensagens;
                        }
                        PessoaModel pessoa = pessoaDAO.buscarPessoaPorIdPessoa(a.getIdPessoa());
                        if (pessoa == null) {
                            esMensagens.adicionarNovoAviso("Pessoa não encontrada");
                            return esMensagens;
                        }
                        documentoAssinatura.setPessoa(pessoa);
                        if (a.getIdGrupoAssinante() != null) {
                            GrupoAssinanteModel grupo = grupoAssinanteDAO.buscarGrupoPorId(a.getIdGrupoAssinante());
                            if (grupo == null) {
                                esMensagens.adicionarNovoAviso("Grupo assinante não encontrado");
                                return esMensagens;
                            }
                            documentoAssinatura.setGrupoAssinante(grupo);
                        }
                        documentoAssinatura.setObrigatorio(a.getObrigatorio());
                        documentoAssinatura.setAssinaturaRejeitada(false);
                        // The email subject and body are copied only when an email address is
                        // given.
                        if (a.getEmail() != null) {
                            documentoAssinatura.setEmail(a.getEmail());
                            documentoAssinatura.setAssuntoEmail(a.getAssuntoEmail());
                            documentoAssinatura.setCorpoEmail(a.getCorpoEmail());
                        }
                        documentoDAO.gravar(documentoAssinatura);
                    }
                    if (documentoAssinaturaLoteRequest.getObservacao() != null) {
                        DocumentoObservacaoModel observacao = new DocumentoObservacaoModel();
                        observacao.setDocumento(documento);
                        observacao.setDescricao(documentoAssinaturaLoteRequest.getObservacao());
                        documentoDAO.gravar(observacao);
                    }
                    // The situation changes even when every requested signer was already present
                    // and nothing new was saved.
                    documento.setSituacao(SituacaoDocumento.ENCAMINHADO_ASSINATURA);
                    documentoDAO.gravar(documento);
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return esMensagens;
    }

    /**
     * Undoes a signer assignment. It is allowed only while a document is in ENCAMINHADO_ASSINATURA
     * and has signer rows; it deletes all of those rows, writes the optional observation and moves
     * the document back to ABERTO.
     */
    public EsMensagens desvincularAssinantesDocumento(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            conexao.beginTransaction();
            try {
                for (DocumentoVO d : documentoAssinaturaLoteRequest.getDocumentos()) {
                    if (d.getIdDocumento() == null) {
                        esMensagens.adicionarNovoAviso("Documento não informado");
                        return esMensagens;
                    }
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                    if (documento == null) {
                        esMensagens.adicionarNovoAviso("Documento não encontrado");
                        return esMensagens;
                    }
                    List<DocumentoAssinaturaModel> assinaturas = documentoDAO.listarDocumentoAssinaturaPorIdDocumento(
                            d.getIdDocumento());
                    if (assinaturas.isEmpty()) {
                        esMensagens.adicionarNovoAviso("Documento não possui assinantes");
                        return esMensagens;
                    }
                    // Any other situation, including one where signing has only partly happened,
                    // is refused with a warning and nothing from this document is removed.
                    if (!SituacaoDocumento.ENCAMINHADO_ASSINATURA.equals(documento.getSituacao())) {
                        esMensagens.adicionarNovoAviso("Documento já foi assinado, assinaturas não podem ser canceladas");
                        return esMensagens;
                    }
                    assinaturas.stream().forEach(a -> documentoDAO.excluir(a));
                    if (documentoAssinaturaLoteRequest.getObservacao() != null) {
                        DocumentoObservacaoModel observacao = new DocumentoObservacaoModel();
                        observacao.setDocumento(documento);
                        observacao.setDescricao(documentoAssinaturaLoteRequest.getObservacao());
                        documentoDAO.gravar(observacao);
                    }
                    documento.setSituacao(SituacaoDocumento.ABERTO);
                    documentoDAO.gravar(documento);
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return esMensagens;
    }

    /**
     * Signs through the legacy certificate path, with certificate identification allowed. It
     * returns the first non-empty message set among the responses, or a new success message when
     * every response is empty. For example, if the first response has no messages and the second
     * has an error, the second one's messages are returned.
     */
    public EsMensagens assinar(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
        List<PrepararAssinaturaResponseDTO> respostas = gravarDadosAssinatura(
                documentoAssinaturaLoteRequest,
                dados -> new AssinaturaDocumentoControlador().assinarComCertificadoLegado(dados),
                true);
        return respostas.stream()
                .map(PrepararAssinaturaResponseDTO::getEsMensagens)
                .filter(mensagens -> mensagens != null && !mensagens.getMensagens().isEmpty())
                .findFirst()
                .orElseGet(() -> {
                    EsMensagens sucesso = new EsMensagens();
                    sucesso.adicionarNovoSucessoInsercao();
                    return sucesso;
                });
    }

    /**
     * Indica se o documento usa o fluxo PAdES qualificado: {@code nivelPades} informado e diferente
     * de N.
     */
    public static boolean usarFluxoQualificado(DocumentoModel documento) {
        return documento != null && documento.getNivelPades() != null &&
                !NivelPAdES.N.equals(documento.getNivelPades());
    }

    /**
     * Liga o ramo de identificacao por certificado somente quando o cliente pede explicitamente e o
     * documento usa o fluxo PAdES qualificado.
     */
    public static boolean usarIdentificacaoPorCertificado(DocumentoModel documento, Boolean identificacaoPorCertificado) {
        return Boolean.TRUE.equals(identificacaoPorCertificado) && usarFluxoQualificado(documento);
    }

    /**
     * Assinatura com data de assinatura precisa ter hash do arquivo assinado e arquivo assinado;
     * caso contrario lanca {@link TramitacaoProcessoBusinessException}.
     */
    public static void validarConsistenciaAssinatura(DocumentoAssinaturaModel assinatura) {
        if (assinatura.getDataAssinatura() == null) return;
        if (assinatura.getHashAnexoAssinado() == null || assinatura.getHashAnexoAssinado().isBlank()) {
            throw new TramitacaoProcessoBusinessException("Assinatura inconsistente: documento marcado como assinado sem "
                    .concat("hash do arquivo assinado."));
        }
        if (!possuiArquivoAssinado(assinatura)) {
            throw new TramitacaoProcessoBusinessException("Assinatura inconsistente: documento marcado como assinado sem "
                    .concat("arquivo assinado em disco."));
        }
    }

    /**
     * A signature counts as concluded once its signed-file hash is non-blank; a hash made only of
     * whitespace counts as absent.
     */
    private static boolean assinaturaFoiConcluida(DocumentoAssinaturaModel assinatura) {
        return assinatura.getHashAnexoAssinado() != null && !assinatura.getHashAnexoAssinado().isBlank();
    }

    /**
     * A signature has a signed file when its own local file name is non-blank, or, failing that,
     * when its document has a non-blank file name.
     */
    private static boolean possuiArquivoAssinado(DocumentoAssinaturaModel assinatura) {
        if (assinatura.getNomeArqLocal() != null && !assinatura.getNomeArqLocal().isBlank()) {
            return true;
        }
        DocumentoModel documento = assinatura.getDocumento();
        return documento != null && documento.getNomeArquivo() != null && !documento.getNomeArquivo().isBlank();
    }

    /**
     * Session-based entry point with the certificate-identification branch turned off.
     */
    public List<PrepararAssinaturaResponseDTO> gravarDadosAssinatura(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest,
                                                                     Function<AssinaturaCertificadoItensDTO, PrepararAssinaturaResponseDTO> assinar) {
        return gravarDadosAssinatura(null,
                null,
                documentoAssinaturaLoteRequest,
                assinar,
                false);
    }

    /**
     * Session-based entry point in which the caller decides whether the certificate-identification
     * branch may be used.
     */
    public List<PrepararAssinaturaResponseDTO> gravarDadosAssinatura(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest,
                                                                     Function<AssinaturaCertificadoItensDTO, PrepararAssinaturaResponseDTO> assinar,
                                                                     boolean permiteIdentificacaoPorCertificado) {
        return gravarDadosAssinatura(null,
                null,
                documentoAssinaturaLoteRequest,
                assinar,
                permiteIdentificacaoPorCertificado);
    }

    public List<PrepararAssinaturaResponseDTO> gravarDadosAssinatura(UUID idCliente,
                                                                     UUID idDocumentoAssinaturaExterno,
                                                                     DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest,
                                                                     Function<AssinaturaCertificadoItensDTO, PrepararAssinaturaResponseDTO> assinar) {
        // sem o ramo de identificacao por certificado
        return gravarDadosAssinatura(idCliente,
                idDocumentoAssinaturaExterno,
                documentoAssinaturaLoteRequest,
                assinar,
                false);
    }

    /**
     * Decide o ramo de identificacao por certificado: so entra em
     * {@code assinarComIdentificacaoPorCertificado} quando permitido pelo chamador, nao e assinatura
     * por login e {@link #usarIdentificacaoPorCertificado} se aplica ao documento.
     */
    public static boolean usarRamoIdentificacaoPorCertificado(boolean permiteIdentificacaoPorCertificado,
                                                              DocumentoAssinaturaLoteVO request,
                                                              DocumentoModel documento) {
        return permiteIdentificacaoPorCertificado
                && !Boolean.TRUE.equals(request.getAssinaturaLogin())
                && usarIdentificacaoPorCertificado(documento, request.getIdentificacaoPorCertificado());
    }

    /**
     * Signs each listed document for one signer inside a single transaction and returns the
     * signing responses. A null idCliente means the session user is signing. A non-null idCliente
     * means an external-link signature, run as the integration user, with the signer taken from
     * idDocumentoAssinaturaExterno.
     */
    public List<PrepararAssinaturaResponseDTO> gravarDadosAssinatura(UUID idCliente,
                                                                     UUID idDocumentoAssinaturaExterno,
                                                                     DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest,
                                                                     Function<AssinaturaCertificadoItensDTO, PrepararAssinaturaResponseDTO> assinar,
                                                                     boolean permiteIdentificacaoPorCertificado) {
        List<PrepararAssinaturaResponseDTO> response = new ArrayList<>();
        EsMensagens esMensagens = new EsMensagens();
        // The error result wraps the same esMensagens instance in an immutable one-element list,
        // so warnings added later show up in it on every early return.
        List<PrepararAssinaturaResponseDTO> responseErro = List.of(new PrepararAssinaturaResponseDTO(esMensagens));
        UsuarioLogado usuarioConexao;
        UUID idClienteParametro;
        UUID idClientePessoa;
        UUID idClienteDocumento;
        PessoaScpModel pessoaScpLogada;
        if (idCliente == null) {
            usuarioConexao = this.sessaoJwt;
            idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            idClientePessoa = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);
            idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
            pessoaScpLogada = new ComumControlador().getPessoaScpPorCpf(this.sessaoJwt.getCpf(), this.sessaoJwt);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
            idClienteDocumento = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.DOCUMENTO);
            pessoaScpLogada = this.buscarPessoaEmConsultaExterna(idDocumentoAssinaturaExterno);
        }
        // Without an SCP person the call is refused before any connection or transaction is
        // opened.
        if (pessoaScpLogada == null) {
            esMensagens.adicionarNovoAviso(USUARIO_SEM_PERMISSAO_ASSINAR);
            return responseErro;
        }
        String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(idClienteParametro);
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            PessoaDAO pessoaDAO = new PessoaDAO(conexao);
            conexao.beginTransaction();
            try {
                ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                BrasaoModel brasaoModel = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteDocumento);
                PessoaModel pessoaLogada = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
                                                                                        pessoaScpLogada.getCodPessoa());
                if (pessoaLogada == null) {
                    esMensagens.adicionarNovoAviso(USUARIO_SEM_PERMISSAO_ASSINAR);
                    return responseErro;
                }

                // The decree article in force is loaded once for the whole batch and is attached
                // only in the login and certificate-identification branches.
                ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao).
                        buscarArtigoDecretoAssinaturaVigente(idClienteParametro);

                for (DocumentoVO d : documentoAssinaturaLoteRequest.getDocumentos()) {
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                    // A missing document ends the batch through the error result without a commit.
                    if (documento == null) {
                        esMensagens.adicionarNovoAviso("Documento id: " + d.getIdDocumento() + " não encontrado");
                        return responseErro;
                    }
                    boolean assinatuaUsuarioCriador = false;
                    List<DocumentoAssinaturaModel> assinaturas = documentoDAO.listarDocumentoAssinaturaPorIdDocumento(
                            d.getIdDocumento());
                    // Finds the signer's own row by person id; every loaded row is expected to
                    // carry a pessoa.
                    DocumentoAssinaturaModel documentoAssinatura = assinaturas.stream()
                            .filter(a -> pessoaLogada.getIdPessoa().equals(a.getPessoa().getIdPessoa()))
                            .findFirst()
                            .orElse(null);
                    // A signer with no row may sign only as the document's creator in session
                    // mode, which creates and saves an optional row at once. idCliente is tested
                    // first, so in external mode the session's user id is never read and the call
                    // is always refused.
                    if (documentoAssinatura == null) {
                        if (idCliente != null || !this.sessaoJwt.getIdUsuario().equals(documento.getIdUsuarioCriador())) {
                            esMensagens.adicionarNovoAviso("Usuário não listado como assinante para o documento: " +
                                    documento.getCodigo() + "/" + documento.getExercicio());
                            return responseErro;
                        }
                        documentoAssinatura = new DocumentoAssinaturaModel();
                        documentoAssinatura.setDocumento(documento);
                        documentoAssinatura.setPessoa(pessoaLogada);
                        documentoAssinatura.setObrigatorio(false);
                        documentoAssinatura.setAssinaturaRejeitada(false);
                        documentoDAO.gravar(documentoAssinatura);
                        assinatuaUsuarioCriador = true;
                    } else if (documentoAssinatura.getHashAnexoAssinado() != null) {
                        esMensagens.adicionarNovoAviso("Usuário já assinou o documento");
                        return responseErro;
                    }
                    if (idCliente != null) {
                        documento.setIdUsuarioAtualizador(pessoaLogada.getIdPessoa());
                        documentoAssinatura.setIdUsuarioAtualizador(pessoaLogada.getIdPessoa());
                    }
                    // The pending list comes from rows loaded before this signature is written, so
                    // the limit is more than one. For example, 2 pending rows give
                    // PENDENTE_ASSINATURA, while 1 or 0 give CONCLUIDO. A creator signing through
                    // a new row leaves the situation unchanged.
                    if (!assinatuaUsuarioCriador) { //caso seja criador vai manter a situacao do documento
                        List<DocumentoAssinaturaModel> assinaturasPendentes = assinaturas.stream().filter(
                                FiltroAssinaturaPendente::filtrarPendentes).toList();
                        documento.setSituacao(assinaturasPendentes.size() > 1 ? SituacaoDocumento.PENDENTE_ASSINATURA : SituacaoDocumento.CONCLUIDO);
                        documentoAssinatura.setDocumento(documento);
                    }
                    // Assinaturas ja concluidas do documento, entregues ao assinador.
                    List<DocumentoAssinaturaModel> assinados = assinaturas.stream()
                            .filter(a -> a.getHashAnexoAssinado() != null)
                            .toList();
                    // The login branch gets a new row back from assinarComLogin and adds no
                    // response. The certificate-identification branch adds an empty response. The
                    // last branch adds whatever the supplied function returns; since
                    // documentoAssinatura is not reassigned there, the checks below see the same
                    // row that was passed in the DTO.
                    if (Boolean.TRUE.equals(documentoAssinaturaLoteRequest.getAssinaturaLogin())) {
                        documentoAssinatura.setArtigoDecretoAssinatura(decreto);
                        documentoAssinatura = new AssinaturaDocumentoControlador().assinarComLogin(this.sessaoJwt,
                                                                                                   documentoAssinatura,
                                                                                                   assinados,
                                                                                                   parametro.getDiretorioArquivo(),
                                                                                                   brasaoModel,
                                                                                                   urlConsultaAnexoAssinado);
                    } else if (DocumentoControlador.usarRamoIdentificacaoPorCertificado(
                            permiteIdentificacaoPorCertificado,
                            documentoAssinaturaLoteRequest,
                            documento)) {
                        // PAdES sem login, identificado pelo certificado informado
                        documentoAssinatura.setArtigoDecretoAssinatura(decreto);
                        documentoAssinatura = new AssinaturaDocumentoControlador()
                                .assinarComIdentificacaoPorCertificado(documentoAssinatura,
                                        documentoAssinaturaLoteRequest.getCertificado(),
                                        assinados,
                                        parametro.getDiretorioArquivo(),
                                        brasaoModel,
                                        urlConsultaAnexoAssinado);
                        response.add(new PrepararAssinaturaResponseDTO());
                    } else {
                        response.add(assinar.apply(new AssinaturaCertificadoItensDTO(
                                documentoAssinatura,
                                documentoAssinaturaLoteRequest.getNomeAssinanteQualificado(),
                                documentoAssinaturaLoteRequest.getCertificado(),
                                documentoAssinaturaLoteRequest.getCadeiaCertificados(),
                                assinados,
                                parametro.getDiretorioArquivo(),
                                brasaoModel,
                                urlConsultaAnexoAssinado,
                                conexao
                        )));
                    }
                    // Marca a data de assinatura apenas quando o hash do arquivo assinado ja existe.
                    if (DocumentoControlador.assinaturaFoiConcluida(documentoAssinatura)) {
                        // When a branch only prepares the signature and leaves no hash, the row is
                        // saved without a date, so it stays pending and the consistency check has
                        // nothing to verify.
                        documentoAssinatura.setDataAssinatura(new Timestamp(new Date().getTime()));
                        documentoAssinatura.setAssinaturaRejeitada(false);
                    }
                    // Impede gravar como assinada uma assinatura sem hash ou sem arquivo assinado.
                    DocumentoControlador.validarConsistenciaAssinatura(documentoAssinatura);
                    documentoDAO.gravar(documentoAssinatura);
                    if (documentoAssinaturaLoteRequest.getObservacao() != null) {
                        DocumentoObservacaoModel observacao = new DocumentoObservacaoModel();
                        observacao.setDocumento(documento);
                        observacao.setDescricao(documentoAssinaturaLoteRequest.getObservacao());
                        documentoDAO.gravar(observacao);
                    }
                    // The document is saved only when its situation was recomputed above; a
                    // creator's signature leaves the document record untouched.
                    if (!assinatuaUsuarioCriador) { //caso seja criador vai manter a situacao do documento
                        documentoDAO.gravar(documento);
                    }
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (TramitacaoProcessoUnprocessableException e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e.getMessage());
                return responseErro;
            } catch (TramitacaoProcessoBusinessException e) {
                // Recusa de negocio: registra e repassa a mensagem a quem chamou.
                log.warn("Assinatura recusada [idUsuario={}, documentos={}, login={}, avancada={}]: {}",
                         idCliente == null ? this.sessaoJwt.getIdUsuario() : null,
                         documentoAssinaturaLoteRequest.getDocumentos().stream().map(DocumentoVO::getIdDocumento).toList(),
                         documentoAssinaturaLoteRequest.getAssinaturaLogin(),
                         documentoAssinaturaLoteRequest.getAssinaturaAvancada(),
                         e.getMessage(), e);
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e.getMessage());
                return responseErro;
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
                return responseErro;
            }
        }
        // The response list is still empty when every document went through the login branch, or
        // when the list was empty. Adding the success DTO lets the caller read the outcome from
        // the first element.
        if (response.isEmpty()) {
            response.add(new PrepararAssinaturaResponseDTO(esMensagens));
        }
        return response;
    }

    /**
     * Moves each listed document to the given situation. A document that is not ABERTO is refused
     * while any mandatory signer has neither signed nor rejected; for example, a pending document
     * whose only mandatory signer rejected can be concluded.
     */
    public EsMensagens alterarSituacao(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest, SituacaoDocumento situacao) {
        EsMensagens esMensagens = new EsMensagens();
        PessoaScpModel pessoaScpLogada = new ComumControlador().getPessoaScpPorCpf(this.sessaoJwt.getCpf(), this.sessaoJwt);
        if (pessoaScpLogada == null) {
            esMensagens.adicionarNovoAviso(USUARIO_SEM_PERMISSAO_ASSINAR);
            return esMensagens;
        }
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            conexao.beginTransaction();
            try {
                for (DocumentoVO d : documentoAssinaturaLoteRequest.getDocumentos()) {
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                    if (documento == null) {
                        esMensagens.adicionarNovoAviso("Documento id: " + d.getIdDocumento() + " não encontrado");
                        return esMensagens;
                    }
                    if (!SituacaoDocumento.ABERTO.equals(documento.getSituacao())) {
                        // Only the assinantes already loaded on the model are checked, and each
                        // signer is expected to have non-null obrigatorio and rejected flags,
                        // since they are unboxed.
                        DocumentoAssinaturaModel assinaturaPendente = documento.getAssinantes().stream().filter(
                                        assinante -> assinante.getObrigatorio() && assinante.getHashAnexoAssinado() == null &&
                                                !assinante.getAssinaturaRejeitada())
                                .findFirst()
                                .orElse(null);
                        if (assinaturaPendente != null) {
                            esMensagens.adicionarNovoAviso("Documentos pendentes de assinatura OBRIGATÓRIA não podem ser concluídos ou arquivados");
                            return esMensagens;
                        }
                    }
                    documento.setSituacao(situacao);
                    documentoDAO.gravar(documento);
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return esMensagens;
    }

    public EsMensagens incluirObservacao(DocumentoObservacaoVO documentoObservacaoRequest) {
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            conexao.beginTransaction();
            try {
                DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(
                        documentoObservacaoRequest.getIdDocumento());
                // Only a found document is saved and committed; otherwise the transaction is left
                // without a commit and a warning is returned.
                if (documento != null) {
                    DocumentoObservacaoModel observacao = new DocumentoObservacaoModel();
                    observacao.setDocumento(documento);
                    observacao.setDescricao(documentoObservacaoRequest.getDescricao());
                    documentoDAO.gravar(observacao);
                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoInsercao();
                    return esMensagens;
                }
                esMensagens.adicionarNovoAviso("Documento não encontrado");
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return esMensagens;
    }

    /**
     * Logically excludes each listed document together with its signatures, observations, shares
     * and folder link. Both physical files are deleted only after the commit, so a rollback never
     * leaves records pointing to missing files.
     */
    public EsMensagens excluir(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest, HttpServletRequest request) {
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            conexao.beginTransaction();

            UUID idUsuarioLogado = this.sessaoJwt.getIdUsuario();
            // The authority level, the session user id and the supervisor flag are fetched once
            // and reused for every document in the batch.
            NivelDeAutoridadePapel nivel = new PermissaoControlador(this.sessaoJwt)
                    .verificarNivelAutoridadeUsuario(request);
            PessoaVO pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(), null);
            boolean supervisor = pessoa != null && SimNao.S.equals(pessoa.getSupervisor());
            List<File> arquivos = new ArrayList<>();
            try {
                for (DocumentoVO d : documentoAssinaturaLoteRequest.getDocumentos()) {
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                    if (documento == null) {
                        esMensagens.adicionarNovoAviso("Documento id: " + d.getIdDocumento() + " não encontrado");
                        return esMensagens;
                    }
                    // Permission is checked with exclusion rules while the loaded model still
                    // lists its signers, so a document that has any signer can be excluded only by
                    // an administrator.
                    if (!temPermissaoExclusaoCancelamento(documento, idUsuarioLogado, nivel, supervisor, true)) {
                        esMensagens.adicionarNovoErro("Usuário sem permissão para exclusão deste documento.");
                        return esMensagens;
                    }
                    List<DocumentoAssinaturaModel> assinaturas = documentoDAO.listarDocumentoAssinaturaPorIdDocumento(
                            d.getIdDocumento());
                    assinaturas.stream().forEach(a -> documentoDAO.excluir(a));
                    documento.getAssinantes().removeAll(assinaturas);
                    // When signature rows existed, a non-blank justification is required; without
                    // one the call returns before the commit, with an error message.
                    if (assinaturas != null && !assinaturas.isEmpty()) {
                        String justificativa = documentoAssinaturaLoteRequest.getJustificativaExclusao();
                        if (justificativa == null || justificativa.trim().isEmpty()) {
                            esMensagens.adicionarNovoErro("Justificativa obrigatória para documento com assinaturas.");
                            return esMensagens;
                        }
                        documento.setJustificativaExclusao(justificativa);
                    }
                    // Remove o vinculo com a pasta antes da exclusao logica.
                    documento.setMesaVirtualPasta(null);
                    // Exclui observações do documento antes de excluir logicamente.
                    List<DocumentoObservacaoModel> observacoes =
                            documentoDAO.listarDocumentoObservacaoPorIdDocumento(d.getIdDocumento());
                    observacoes.stream().forEach(o -> documentoDAO.excluir(o));
                    // Exclui compartilhamentos do documento antes de excluir logicamente.
                    List<DocumentoCompartilhadoModel> docsCompartilhados =
                            new DocumentoCompartilhadoDAO(conexao).listarDocumentoCompartilhadoPorIdDocumento(d.getIdDocumento());
                    docsCompartilhados.stream().forEach(dc -> new DocumentoCompartilhadoDAO(conexao).excluir(dc));
                    documentoDAO.excluirLogicamente(documento);
                    String nomeArquivo = parametro.getDiretorioArquivo() + "/" + documento.getNomeArquivo();
                    File f = new File(nomeArquivo);
                    arquivos.add(f);
                    // When the current file differs from the original, for example after signing
                    // produced a new file, both paths are queued so that neither is left on disk.
                    // The boolean that File.delete returns is not checked.
                    if (!documento.getNomeArquivo().equals(documento.getNomeArquivoOriginal())) {
                        nomeArquivo = parametro.getDiretorioArquivo() + "/" + documento.getNomeArquivoOriginal();
                        f = new File(nomeArquivo);
                        arquivos.add(f);
                    }
                }
                conexao.commitTransaction();
                arquivos.forEach(File::delete);
                esMensagens.adicionarNovoSucessoExclusao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return esMensagens;
    }

    /**
     * Unpaged list for selection lists, filtered by folder, explicit ids and situations. The total
     * is the list size, and creator names come from one bulk map fetched for the document client.
     */
    public DocumentoFormularioListagem listarComboDocumentos(DocumentoVO documentoRequest, HttpServletRequest request) {
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        DocumentoFormularioListagem formularioListagem = new DocumentoFormularioListagem();
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            List<DocumentoModel> documentoList = documentoDAO.listarDocumentos(idClienteDocumento,
                                                                               documentoRequest.getIdMesaVirtualPasta(), //normal
                                                                               documentoRequest.getIdsDocumento(), //compartilhado
                                                                               documentoRequest.getSituacoes(),
                                                                               null, null, null);
            if (documentoList.isEmpty()) {
                return formularioListagem;
            }
            Map<UUID, String> mapUsuarios = UsuarioContaUtil.getNomeTodosUsuariosPorSistema(idClienteDocumento, request);
            if (mapUsuarios == null) {
                esMensagens.adicionarNovoErro("Não foi possível carregar os nomes dos usuários criadores dos documentos.");
                formularioListagem.setEsMensagens(esMensagens);
                return formularioListagem;
            }
            documentoList.stream().forEach(d -> {
                DocumentoVO documento = new DocumentoVO(d);
                String nomeUsuarioCriador = mapUsuarios.get(d.getIdUsuarioCriador());
                documento.setNomeUsuarioCriador(nomeUsuarioCriador);
                formularioListagem.getData().add(documento);
            });
            formularioListagem.setTotalCount(documentoList.size());
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }
    /**
     * Like listarComboDocumentos, but each VO is built with the file directory and each creator
     * name is looked up one by one, so the cost grows with the number of rows.
     */
    public DocumentoFormularioListagem listarDocumentosComAnexo(DocumentoVO documentoRequest) {
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        DocumentoFormularioListagem formularioListagem = new DocumentoFormularioListagem();
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            List<DocumentoModel> documentoList = documentoDAO.listarDocumentos(idClienteDocumento,
                                                                               documentoRequest.getIdMesaVirtualPasta(), //normal
                                                                               documentoRequest.getIdsDocumento(), //compartilhado
                                                                               documentoRequest.getSituacoes(),
                                                                               null, null, null);
            if (documentoList.isEmpty()) {
                return formularioListagem;
            }
            documentoList.stream().forEach(d -> {
                DocumentoVO documento = new DocumentoVO(d, parametro.getDiretorioArquivo());
                String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(d.getIdUsuarioCriador());
                documento.setNomeUsuarioCriador(nomeUsuarioCriador);
                formularioListagem.getData().add(documento);
            });
            formularioListagem.setTotalCount(documentoList.size());
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }

    /**
     * Records a signer's refusal for each listed document, in session or external-link mode, with
     * the same signer resolution as the signing methods. A mandatory row needs a non-blank reason,
     * while an optional one may be rejected without a reason.
     */
    public EsMensagens rejeitarAssinatura(UUID idCliente,
                                          UUID idDocumentoAssinatura,
                                          DocumentoAssinaturaLoteVO docAssinaturaLoteRequest) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = this.sessaoJwt;
        UUID idClientePessoa = null;
        PessoaScpModel pessoaScpLogada = null;
        if (idCliente == null) {
            idClientePessoa = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);
            pessoaScpLogada = new ComumControlador().getPessoaScpPorCpf(this.sessaoJwt.getCpf(), this.sessaoJwt);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
            pessoaScpLogada = this.buscarPessoaEmConsultaExterna(idDocumentoAssinatura);
        }
        if (pessoaScpLogada == null) {
            esMensagens.adicionarNovoAviso(USUARIO_SEM_PERMISSAO_ASSINAR);
            return esMensagens;
        }
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            PessoaDAO pessoaDAO = new PessoaDAO(conexao);
            conexao.beginTransaction();
            try {
                PessoaModel pessoaLogada = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
                                                                                        pessoaScpLogada.getCodPessoa());
                if (pessoaLogada == null) {
                    esMensagens.adicionarNovoAviso(USUARIO_SEM_PERMISSAO_ASSINAR);
                    return esMensagens;
                }
                for (DocumentoVO d : docAssinaturaLoteRequest.getDocumentos()) {
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                    if (documento == null) {
                        esMensagens.adicionarNovoAviso("Documento id: " + d.getIdDocumento() + " não encontrado");
                        return esMensagens;
                    }
                    List<DocumentoAssinaturaModel> assinaturas = documentoDAO.listarDocumentoAssinaturaPorIdDocumento(
                            d.getIdDocumento());
                    DocumentoAssinaturaModel documentoAssinatura = assinaturas.stream()
                            .filter(a -> pessoaLogada.getIdPessoa().equals(a.getPessoa().getIdPessoa()))
                            .findFirst()
                            .orElse(null);
                    // Unlike signing, no row is created here for the creator: a person who is not
                    // listed on the document cannot reject.
                    if (documentoAssinatura == null) {
                        esMensagens.adicionarNovoAviso("Usuário não listado como assinante para o documento: " +
                                documento.getCodigo() + "/" + documento.getExercicio());
                        return esMensagens;
                    }
                    if (documentoAssinatura.getHashAnexoAssinado() != null) {
                        esMensagens.adicionarNovoAviso("Usuário já assinou o documento");
                        return esMensagens;
                    }
                    if (Boolean.TRUE.equals(documentoAssinatura.getObrigatorio()) && (
                            docAssinaturaLoteRequest.getMotivoAssinaturaRejeitada() == null ||
                                    docAssinaturaLoteRequest.getMotivoAssinaturaRejeitada().trim().isBlank())) {
                        esMensagens.adicionarNovoAviso("Assinatura marcada como obrigatória para o documento " +
                                documento.getCodigo() + "/" + documento.getExercicio() + ". Informe um motivo de rejeição.");
                        return esMensagens;
                    }
                    // The situation is recomputed with the same rule used for signing, since a
                    // rejection also takes this signer out of the pending set: more than one
                    // pending row gives PENDENTE_ASSINATURA, otherwise CONCLUIDO.
                    List<DocumentoAssinaturaModel> assinaturasPendentes = assinaturas.stream().filter(
                            FiltroAssinaturaPendente::filtrarPendentes).toList();
                    documento.setSituacao(assinaturasPendentes.size() > 1 ? SituacaoDocumento.PENDENTE_ASSINATURA : SituacaoDocumento.CONCLUIDO);
                    documentoAssinatura.setDocumento(documento);
                    documentoAssinatura.setAssinaturaRejeitada(true); //ASSINATURA RECUSADA
                    documentoAssinatura.setMotivoassinaturaRejeitada(docAssinaturaLoteRequest.getMotivoAssinaturaRejeitada());
                    if (idCliente != null) {
                        documentoAssinatura.setIdUsuarioAtualizador(pessoaLogada.getIdPessoa());
                        documento.setIdUsuarioAtualizador(pessoaLogada.getIdPessoa());
                    }
                    documentoDAO.gravar(documentoAssinatura);
                    documentoDAO.gravar(documento);
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }

        return esMensagens;
    }

    /**
     * Streams a zip of the latest modified PDF of each listed document straight to the HTTP
     * response. Afterwards it pushes a success or error notice to the session user over the
     * messaging template, instead of returning a status.
     */
    public void compactarBase64Documentos(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest,
                                          SimpMessagingTemplate simpMessagingTemplate,
                                          HttpServletResponse response) {
        log.info(" INÍCIO compactarBase64Documentos ");
        AvisoFormulario formulario = new AvisoFormulario();
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt,
                                                                          TabelasCompartilhadas.PARAMETRO);
        UsuarioLogado usuarioConexao = this.sessaoJwt;
        Map<String, String> anexosParaCompactar = new HashedMap<>();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            try {
                DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
                documentoAssinaturaLoteRequest.getDocumentos().stream().forEach(doc -> {
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(doc.getIdDocumento());
                    DocumentoAssinaturaModel ultimaAssinatura = documentoDAO.buscarUltimoAssinaturaPorIdDocumento(doc.getIdDocumento());
                    byte[] anexoModificado = new AnexoControlador().obterDocModificado(documento.getIdDocumento(), ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura() : null, idClienteParametro);
                    // Each zip entry is named by code and document name, and its content is the
                    // Base64 of the PDF served for the latest signature.
                    anexosParaCompactar.put(documento.getCodigo() + "-" + documento.getNome(),
                                            Base64.getEncoder().encodeToString(anexoModificado));
                });
                PDFUtil.zipBase64Files(anexosParaCompactar, "MesaVirtualDocumentos", response);
                AvisoVO aviso = montarAvisoCompatctarAnexo("Arquivos compactados com sucesso", TipoAviso.SUCESSO);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario,
                                                                 simpMessagingTemplate);
            } catch (Exception e) {
                e.printStackTrace();
                AvisoVO aviso = montarAvisoCompatctarAnexo("Ocorreu um erro ao compactar os arquivos", TipoAviso.ERRO);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario,
                                                                 simpMessagingTemplate);
            }
        }
    }

    /**
     * Builds the pop-up notice for the zip result, under the title "Documentos" and with extra
     * display turned on.
     */
    private AvisoVO montarAvisoCompatctarAnexo(String conteudo, TipoAviso tipoAviso) {
        AvisoVO avisoVo = new AvisoVO();
        avisoVo.setTitulo("Documentos");
        avisoVo.setConteudo(conteudo);
        avisoVo.setTipoAviso(tipoAviso);
        avisoVo.setVisualizacaoExtra(true);
        return avisoVo;
    }

    /**
     * A second signing entry point that adds advanced signing without login for the external link.
     * For an external advanced request the validation code is checked first. The date is then set
     * after whichever branch ran, without the hash check used in gravarDadosAssinatura.
     */
    public EsMensagens assinarDocumentoEmConsultaExterna(UUID idCliente,
                                                         UUID idDocumentoAssinatura,
                                                         DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = this.sessaoJwt;
        UUID idClienteParametro = null;
        UUID idClientePessoa = null;
        UUID idClienteDocumento = null;
        PessoaScpModel pessoaScpLogada = null;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            idClientePessoa = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);
            idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
            pessoaScpLogada = new ComumControlador().getPessoaScpPorCpf(this.sessaoJwt.getCpf(), this.sessaoJwt);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
            idClienteDocumento = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.DOCUMENTO);
            pessoaScpLogada = this.buscarPessoaEmConsultaExterna(idDocumentoAssinatura);
        }
        if (pessoaScpLogada == null) {
            esMensagens.adicionarNovoAviso(USUARIO_SEM_PERMISSAO_ASSINAR);
            return esMensagens;
        }
        // Assinatura avancada no link de consulta externa exige codigo de validacao.
        if (idCliente != null && Boolean.TRUE.equals(documentoAssinaturaLoteRequest.getAssinaturaAvancada())) {
            String erroValidacao = this.validarCodigoAssinanteExterno(idDocumentoAssinatura,
                                                                      documentoAssinaturaLoteRequest.getCodigoValidacaoAssinante());
            if (erroValidacao != null) {
                esMensagens.adicionarNovoErro(erroValidacao);
                return esMensagens;
            }
        }
        String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(idClienteParametro);
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            PessoaDAO pessoaDAO = new PessoaDAO(conexao);
            conexao.beginTransaction();
            try {
                ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                BrasaoModel brasaoModel = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteDocumento);
                PessoaModel pessoaLogada = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
                                                                                        pessoaScpLogada.getCodPessoa());
                if (pessoaLogada == null) {
                    esMensagens.adicionarNovoAviso(USUARIO_SEM_PERMISSAO_ASSINAR);
                    return esMensagens;
                }
                Boolean assinaturaAvancada = documentoAssinaturaLoteRequest.getAssinaturaAvancada();
                ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao).
                        buscarArtigoDecretoAssinaturaVigente(idClienteParametro);
                for (DocumentoVO d : documentoAssinaturaLoteRequest.getDocumentos()) {
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                    if (documento == null) {
                        esMensagens.adicionarNovoAviso("Documento id: " + d.getIdDocumento() + " não encontrado");
                        return esMensagens;
                    }
                    boolean assinatuaUsuarioCriador = false;
                    List<DocumentoAssinaturaModel> assinaturas = documentoDAO.listarDocumentoAssinaturaPorIdDocumento(d.getIdDocumento());
                    DocumentoAssinaturaModel documentoAssinatura = assinaturas.stream()
                            .filter(a -> pessoaLogada.getIdPessoa().equals(a.getPessoa().getIdPessoa()))
                            .findFirst()
                            .orElse(null);
                    if (documentoAssinatura == null) {
                        if (idCliente != null || !this.sessaoJwt.getIdUsuario().equals(documento.getIdUsuarioCriador())) {
                            esMensagens.adicionarNovoAviso("Usuário não listado como assinante para o documento: " +
                                    documento.getCodigo() + "/" + documento.getExercicio());
                            return esMensagens;
                        }
                        documentoAssinatura = new DocumentoAssinaturaModel();
                        documentoAssinatura.setDocumento(documento);
                        documentoAssinatura.setPessoa(pessoaLogada);
                        documentoAssinatura.setObrigatorio(false);
                        documentoAssinatura.setAssinaturaRejeitada(false);
                        documentoDAO.gravar(documentoAssinatura);
                        assinatuaUsuarioCriador = true;
                    } else if (documentoAssinatura.getHashAnexoAssinado() != null) {
                        esMensagens.adicionarNovoAviso("Usuário já assinou o documento");
                        return esMensagens;
                    }
                    // In external mode only the document gets the updater here; the signature row
                    // gets it just before it is saved.
                    if (idCliente != null) {
                        documento.setIdUsuarioAtualizador(pessoaLogada.getIdPessoa());
                    }
                    if (!assinatuaUsuarioCriador) { //caso seja criador vai manter a situacao do documento
                        List<DocumentoAssinaturaModel> assinaturasPendentes = assinaturas.stream().filter(
                                FiltroAssinaturaPendente::filtrarPendentes).toList();
                        documento.setSituacao(assinaturasPendentes.size() > 1 ? SituacaoDocumento.PENDENTE_ASSINATURA : SituacaoDocumento.CONCLUIDO);
                        documentoAssinatura.setDocumento(documento);
                    }
                    String nomeAssinanteExterno = documentoAssinaturaLoteRequest.getNomeAssinanteExterno();
                    List<DocumentoAssinaturaModel> assinados = assinaturas.stream()
                            .filter(a -> a.getHashAnexoAssinado() != null)
                            .collect(Collectors.toList());
                    // Login is honoured only in session mode. An advanced request in either mode
                    // takes this block, where assinarAvancadoSemLogin receives the external
                    // signer's name.
                    if ((idCliente == null && Boolean.TRUE.equals(documentoAssinaturaLoteRequest.getAssinaturaLogin())) || Boolean.TRUE.equals(assinaturaAvancada)) {
                        if (!Boolean.TRUE.equals(assinaturaAvancada)) {
                            documentoAssinatura.setArtigoDecretoAssinatura(decreto);
                            documentoAssinatura = new AssinaturaDocumentoControlador().assinarComLogin(this.sessaoJwt,
                                                                                                       documentoAssinatura,
                                                                                                       assinados,
                                                                                                       parametro.getDiretorioArquivo(),
                                                                                                       brasaoModel,
                                                                                                       urlConsultaAnexoAssinado);
                        } else {
                            documentoAssinatura =
                                    new AssinaturaDocumentoControlador().assinarAvancadoSemLogin(documentoAssinatura,
                                                                                                 assinados,
                                                                                                 parametro.getDiretorioArquivo(),
                                                                                                 brasaoModel,
                                                                                                 urlConsultaAnexoAssinado,
                                                                                                 assinaturaAvancada,
                                                                                                 nomeAssinanteExterno);
                        }
                    } else if (DocumentoControlador.usarIdentificacaoPorCertificado(documento,
                            documentoAssinaturaLoteRequest.getIdentificacaoPorCertificado())) {
                        documentoAssinatura.setArtigoDecretoAssinatura(decreto);
                        documentoAssinatura = new AssinaturaDocumentoControlador()
                                .assinarComIdentificacaoPorCertificado(documentoAssinatura,
                                        documentoAssinaturaLoteRequest.getCertificado(),
                                        assinados,
                                        parametro.getDiretorioArquivo(),
                                        brasaoModel,
                                        urlConsultaAnexoAssinado);
                    } else {
                        // A PAdES-qualified document that reaches this branch is refused with a
                        // business message, which the catch below reports after rolling back.
                        if (DocumentoControlador.usarFluxoQualificado(documento)) {
                            // Documento PAdES sem identificacao por certificado nao segue pela
                            // assinatura convencional.
                            throw new TramitacaoProcessoBusinessException("Este documento usa assinatura digital PAdES. Atualize a tela e "
                                    .concat("assine novamente."));
                        }
                        // Fluxo nao PAdES: assinatura digital convencional com o certificado informado.
                        new AssinaturaDocumentoControlador().assinar(documentoAssinatura,
                                                                     documentoAssinaturaLoteRequest.getCertificado(),
                                                                     assinados,
                                                                     parametro.getDiretorioArquivo(),
                                                                     brasaoModel,
                                                                     urlConsultaAnexoAssinado);
                    }
                    documentoAssinatura.setDataAssinatura(new Timestamp(new Date().getTime()));
                    documentoAssinatura.setAssinaturaRejeitada(false);
                    if (idCliente != null) {
                        documentoAssinatura.setIdUsuarioAtualizador(pessoaLogada.getIdPessoa());
                    }
                    documentoDAO.gravar(documentoAssinatura);
                    if (documentoAssinaturaLoteRequest.getObservacao() != null) {
                        DocumentoObservacaoModel observacao = new DocumentoObservacaoModel();
                        observacao.setDocumento(documento);
                        observacao.setDescricao(documentoAssinaturaLoteRequest.getObservacao());
                        documentoDAO.gravar(observacao);
                    }
                    if (!assinatuaUsuarioCriador) { //caso seja criador vai manter a situacao do documento
                        documentoDAO.gravar(documento);
                    }
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (TramitacaoProcessoBusinessException e) {
                // Recusa de negocio: registra em WARN e repassa a propria mensagem a quem chamou.
                log.warn("Assinatura externa recusada [idCliente={}, idDocumentoAssinatura={}]: {}",
                         idCliente, idDocumentoAssinatura, e.getMessage(), e);
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return esMensagens;
    }

    /**
     * Marks an external-link signature as viewed on the connection it is given. It begins and
     * commits its own transaction there, and a row already viewed gives only a warning.
     */
    public EsMensagens marcarDocumentoEmConsultaExternaComoLido(DocumentoAssinaturaModel documentoAssinatura, Conexao conexao) {
        EsMensagens esMensagens = new EsMensagens();
        DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
        if (documentoAssinatura.getDataVisualizado() != null) {
            esMensagens.adicionarNovoAviso("Documento já foi visualizado");
            return esMensagens;
        }
        conexao.beginTransaction();
        try {
            DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(
                    documentoAssinatura.getDocumento().getIdDocumento());
            if (documento == null) {
                esMensagens.adicionarNovoErro("Documento não encontrado");
                return esMensagens;
            }
            documentoAssinatura.setDataVisualizado(new Timestamp(new Date().getTime()));
            documentoDAO.gravar(documentoAssinatura);
            conexao.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            conexao.rollbackTransaction();
            esMensagens.adicionarNovoErro("Erro inesperado");
        }
        return esMensagens;
    }

    /**
     * Loads what the external signing page shows: the document, this signer with the SCP name,
     * observations with author names, and the latest modified PDF. Everything runs as the
     * integration user, and the viewed date is recorded on the first visit.
     */
    public DocumentoFormulario buscarDocumentoEmConsultaExterna(UUID idCliente, UUID idDocumentoAssinatura) {
        EsMensagens esMensagens = new EsMensagens();
        DocumentoFormulario formulario = new DocumentoFormulario();
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            DocumentoAssinaturaModel documentoAssinatura =
                    documentoDAO.buscarDocumentoAssinaturaPorIdDocumentoAssinatura(idDocumentoAssinatura);
            DocumentoModel documento = null;
            // Assinatura inexistente: o documento nao esta mais disponivel para assinatura.
            if (documentoAssinatura == null) {
                esMensagens.adicionarNovoAviso("O documento não está mais disponível para assinatura.");
                formulario.setEsMensagens(esMensagens);
                return formulario;
            } else {
                documento = documentoAssinatura.getDocumento();
            }
            if (documento == null) {
                esMensagens.adicionarNovoAviso("Nenhum registro encontrado");
                formulario.setEsMensagens(esMensagens);
                return formulario;
            }
            DocumentoVO documentoVO = new DocumentoVO(documento, parametro.getDiretorioArquivo());
            String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(documento.getIdUsuarioCriador());
            documentoVO.setNomeUsuarioCriador(nomeUsuarioCriador);
            DocumentoAssinanteVO assinante = new DocumentoAssinanteVO(documentoAssinatura);
            PessoaModel pessoa = documentoAssinatura.getPessoa();
            PessoaScpModel assinanteScp = null;
            // The SCP lookup uses a separate connection in the Boolean.TRUE form, as every direct
            // PessoaDAO SCP query in this class does.
            try (Conexao conexao2 = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, Boolean.TRUE)) {
                assinanteScp = new PessoaDAO(conexao2).buscarPessoaScpPorCodPessoa(pessoa.getCodigo());
            }
            PessoaVO pessoaVo = new PessoaVO(pessoa, assinanteScp);
            // On the first visit the viewed date is written through the shared connection. An
            // error from that step ends the call without a retorno.
            if (documentoAssinatura.getPessoa().getCodigo().equals(pessoaVo.getCodigo()) &&
                    documentoAssinatura.getDataVisualizado() == null) {
                formulario.getEsMensagens().adicionar(
                        this.marcarDocumentoEmConsultaExternaComoLido(documentoAssinatura, conexao));
            }
            assinante.setNome(assinanteScp != null ? assinanteScp.getNome() : null);
            if (formulario.getEsMensagens().contemErro()) {
                return formulario;
            }
            documentoVO.setAssinante(assinante);
            List<DocumentoObservacaoModel> documentoObservacaoList = documentoDAO.listarDocumentoObservacaoPorIdDocumento(
                    documento.getIdDocumento());
            List<DocumentoObservacaoVO> observacoes = new ArrayList<>();
            documentoObservacaoList.stream().forEach(o -> {
                DocumentoObservacaoVO obs = new DocumentoObservacaoVO(o);
                String nomeUsuarioComentario = new ContaControlador().obterNomeUsuario(o.getIdUsuarioCriador());
                obs.setNomeUsuarioCriador(nomeUsuarioComentario);
                observacoes.add(obs);
            });
            documentoVO.setObservacoes(observacoes);
            DocumentoAssinaturaModel ultimaAssinatura = documentoDAO.buscarUltimoAssinaturaPorIdDocumento(documento.getIdDocumento());
            byte[] anexoModificado = new AnexoControlador().obterDocModificado(documento.getIdDocumento(), ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura() : null, idClienteParametro);
            documentoVO.setAnexo(MIME_TYPE_PDF.concat(",").concat(Base64.getEncoder().encodeToString(anexoModificado)));
            formulario.setRetorno(documentoVO);
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formulario.setEsMensagens(esMensagens);
        }
        return formulario;
    }

    /**
     * Travas repartidas por idDocumentoAssinatura, para serializar a validacao do codigo de um mesmo
     * assinante externo.
     */
    private static final Object[] TRAVAS_VALIDACAO_ASSINANTE = criarTravas(64);

    /**
     * Creates a fixed number of distinct lock objects, so memory stays bounded however many
     * signatures exist; different signatures can share a lock.
     */
    private static Object[] criarTravas(int quantidade) {
        Object[] travas = new Object[quantidade];
        for (int i = 0; i < quantidade; i++) {
            travas[i] = new Object();
        }
        return travas;
    }

    /**
     * Confere o codigo de validacao informado pelo assinante externo contra o CPF do assinante da
     * assinatura indicada e registra a tentativa no log de assinatura. Devolve a mensagem a exibir,
     * ou {@code null} quando o codigo confere.
     */
    private String validarCodigoAssinanteExterno(UUID idDocumentoAssinatura, String codigo) {
        // floorMod keeps the stripe index between 0 and 63 even for a negative hash; for example,
        // hash -5 picks slot 59, while % would give -5. Holding the lock means two attempts on the
        // same signature cannot both read the failure count before either one is logged.
        Object trava = TRAVAS_VALIDACAO_ASSINANTE[
                Math.floorMod(idDocumentoAssinatura.hashCode(), TRAVAS_VALIDACAO_ASSINANTE.length)];
        synchronized (trava) {
            return this.validarCodigoAssinanteExternoSerializado(idDocumentoAssinatura, codigo);
        }
    }

    /**
     * Checks the code and logs the attempt while the caller holds the signature's lock. A missing
     * signature returns the no-permission message and logs nothing.
     */
    private String validarCodigoAssinanteExternoSerializado(UUID idDocumentoAssinatura, String codigo) {
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            DocumentoAssinaturaModel documentoAssinatura =
                    new DocumentoDAO(conexao).buscarDocumentoAssinaturaPorIdDocumentoAssinatura(idDocumentoAssinatura);
            if (documentoAssinatura == null) {
                return USUARIO_SEM_PERMISSAO_ASSINAR;
            }
            PessoaModel pessoa = documentoAssinatura.getPessoa();
            UUID idDocumento = documentoAssinatura.getDocumento().getIdDocumento();
            LogAssinaturaDAO logDAO = new LogAssinaturaDAO(conexao);
            long agora = System.currentTimeMillis();
            // falhas dos ultimos 30 minutos
            List<Timestamp> falhas = logDAO.listarDatasPorStatusDesde(pessoa.getIdPessoa(), idDocumento, LogAssinaturaModel.STATUS_FALHA,
                                                                      new Timestamp(agora - PoliticaBloqueioAssinaturaExterna.JANELA_CONSULTA_MS));
            // While the policy reports a lockout, the code is not compared at all and the attempt
            // is logged as blocked.
            boolean bloqueado = PoliticaBloqueioAssinaturaExterna.bloqueado(falhas, agora);
            boolean confere = false;
            if (!bloqueado) {
                try (Conexao conexaoScp = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, Boolean.TRUE)) {
                    PessoaScpModel pessoaScp = new PessoaDAO(conexaoScp).buscarPessoaScpPorCodPessoa(pessoa.getCodigo());
                    // The expected value is the CPF of the signer's SCP natural person; a missing
                    // person or missing natural-person data passes null to
                    // CodigoValidacaoAssinante.confere.
                    String cpf = pessoaScp != null && pessoaScp.getPessoaFisica() != null ? pessoaScp.getPessoaFisica().getCpf() : null;
                    confere = CodigoValidacaoAssinante.confere(codigo, cpf);
                }
            }
            // In this method the name log refers to this LogAssinaturaModel, not to the class
            // logger. The status priority is blocked, then success, then failure.
            LogAssinaturaModel log = new LogAssinaturaModel();
            log.setIdPessoa(pessoa.getIdPessoa());
            log.setCodPessoa(pessoa.getCodigo());
            log.setIdDocumento(idDocumento);
            log.setStatus(bloqueado ? LogAssinaturaModel.STATUS_BLOQUEADO : confere ? LogAssinaturaModel.STATUS_SUCESSO : LogAssinaturaModel.STATUS_FALHA);
            log.setDataCriacao(new Timestamp(agora));
            // The attempt is committed before the method returns, so a failed try counts toward
            // the lockout even though the signing then stops. A failed save rolls back and
            // rethrows.
            conexao.beginTransaction();
            try {
                logDAO.gravar(log);
                conexao.commitTransaction();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                throw e;
            }
            if (bloqueado) {
                return MENSAGEM_ASSINATURA_BLOQUEADA;
            }
            return confere ? null : MENSAGEM_VALIDACAO_ASSINANTE_FALHOU;
        }
    }

    /**
     * Finds the SCP person behind an external signature link in two steps. The first connection
     * reads the signature's pessoa and is closed before the SCP lookup; null means either the
     * signature or its SCP person is missing.
     */
    private PessoaScpModel buscarPessoaEmConsultaExterna(UUID idDocumentoAssinatura) {
        PessoaScpModel pessoaScp = null;
        PessoaModel pessoa = null;
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            DocumentoAssinaturaModel documentoAssinatura =
                    new DocumentoDAO(conexao).buscarDocumentoAssinaturaPorIdDocumentoAssinatura(idDocumentoAssinatura);
            if (documentoAssinatura != null) {
                pessoa = documentoAssinatura.getPessoa();
            }
        }
        if (pessoa == null) {
            return null;
        }

        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, Boolean.TRUE)) {
            pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(pessoa.getCodigo());
        }
        return pessoaScp;
    }

    /**
     * Pages the documents in one folder and one situation, optionally filtered by expense types.
     * There is no catch, so DAO failures reach the caller, and the VOs are built after the
     * connection has closed.
     */
    public DocumentoFormularioListagem listarDocumentoPaginado(Integer skip,
                                                               Integer take,
                                                               String sort,
                                                               String filter,
                                                               UUID idMesaVirtualPasta,
                                                               @PathVariable("situacao") SituacaoDocumento situacao,
                                                               TipoDocumentoDespesa[] tipoDocumentoDespesa) {
        DocumentoFormularioListagem formulario = new DocumentoFormularioListagem();
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        Integer numeroPaginaAtual = 1;
        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }
        if (skip != null && skip > 0) {
            numeroPaginaAtual = (skip / take) + 1;
        }
        // A null, blank or bare "AND" filter counts as no filter. Otherwise every literal "nome"
        // becomes "documento.nome"; for example, "AND nome like 'x'" becomes "AND documento.nome
        // like 'x'".
        filter = (filter == null || filter.isBlank() || filter.trim().equals("AND")) ? null
                : filter.replace("nome", "documento.nome");
        Pagina<DocumentoModel> paginaDocumentos;
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            paginaDocumentos = documentoDAO.listarDocumentosPaginado(idClienteDocumento,
                                                                     idMesaVirtualPasta,
                                                                     null,
                                                                     Arrays.asList(situacao),
                                                                     null,
                                                                     null,
                                                                     null,
                                                                     numeroPaginaAtual,
                                                                     take,
                                                                     sort,
                                                                     filter,
                                                                     tipoDocumentoDespesa);
        }
        formulario.setData(paginaDocumentos.getRegistros().stream().map(m -> new DocumentoVO(m)).
                collect(Collectors.toList()));
        formulario.setTotalCount(paginaDocumentos.getQuantidadeTotal());
        return formulario;
    }


    /**
     * Counts the expense documents in a folder. Unlike the listing methods it throws a
     * RuntimeException on failure, and the connection is closed by hand in finally.
     */
    public Integer totalTipoDocumentoDespesa(UUID idMesaVirtualPasta){
        Integer total = 0;
        Conexao conexao = null;
        try {
            conexao = new Conexao(this.sessaoJwt);
            DocumentoDAO dao = new DocumentoDAO(conexao);
            total = dao.totalTipoDocumentoDespesa(idMesaVirtualPasta);
        }catch (Exception e ){
            e.printStackTrace();
            throw new RuntimeException("Não foi possível obter o total de documentos de despesa.", e);
        } finally {
            if (conexao != null) {
                conexao.close();
            }
        }
        return total;
    }

    /**
     * Returns the SCP email of a local person, or null when no SCP record exists. The local record
     * is always read through the session, while the SCP query uses the integration user when
     * idCliente is given.
     */
    public String buscarEmailPorIdPessoa(UUID idCliente, UUID idPessoa) {
        String emailScp = null;
        UsuarioLogado usuarioConexao = idCliente == null ? this.sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        PessoaModel pessoaEprocessos = new PessoaModel();

        try (Conexao conexaoeProc = new Conexao(this.sessaoJwt)) {
             pessoaEprocessos = new PessoaDAO(conexaoeProc).buscarPessoaPorIdPessoa(idPessoa);
        }

        PessoaScpModel pessoaScp = new PessoaScpModel();
        try(Conexao conexao2 = new Conexao(usuarioConexao, Boolean.TRUE)){
            pessoaScp =  new PessoaDAO(conexao2).buscarPessoaScpPorCodPessoa(pessoaEprocessos.getCodigo());
            if (pessoaScp == null) return null;
            emailScp = pessoaScp.getEmail();
        }
        return emailScp;
    }

    /**
     * Both administrator levels can always exclude or cancel. Creators and supervisors can cancel,
     * and can exclude only documents that have no signers. For example, a creator excluding a
     * document with one signer gets false, while cancelling it gets true.
     */
    private boolean temPermissaoExclusaoCancelamento(DocumentoModel documento,
                                                     UUID idUsuarioLogado,
                                                     NivelDeAutoridadePapel nivel,
                                                     boolean supervisor,
                                                     boolean ehExclusao) {
        boolean ehCriador = documento.getIdUsuarioCriador().equals(idUsuarioLogado);
        boolean ehAdministrador = NivelDeAutoridadePapel.ADMINISTRADOR.equals(nivel) || NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(nivel);
        if (ehExclusao) {
            boolean possuiAssinaturas = documento.getAssinantes() != null && !documento.getAssinantes().isEmpty();
            if (possuiAssinaturas && !ehAdministrador) {
                return false;
            }
        }
        return ehCriador || ehAdministrador || supervisor;
    }

    /**
     * Cancels each listed document by deleting its signature rows and stamping the user, time and
     * justification. A refused document in a batch of one ends the call; in a larger batch it gets
     * a warning, is skipped, and the rest are committed together with the success message.
     */
    public EsMensagens cancelarDocumento(DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest, HttpServletRequest request) {
        EsMensagens esMensagens = new EsMensagens();
        UUID idUsuarioLogado = this.sessaoJwt.getIdUsuario();
        NivelDeAutoridadePapel nivel = new PermissaoControlador(this.sessaoJwt).verificarNivelAutoridadeUsuario(request);
        PessoaVO pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(), null);
        boolean supervisor = pessoa != null && SimNao.S.equals(pessoa.getSupervisor());
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            conexao.beginTransaction();
            try {
                for (DocumentoVO d : documentoAssinaturaLoteRequest.getDocumentos()) {
                    DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                    String mensagemErro = null;

                    // The reasons are tested in order: not found, already concluded, already
                    // cancelled, and only then permission. Only the first applicable message is
                    // recorded for each document.
                    if (documento == null) {
                        mensagemErro = "Documento id: " + d.getIdDocumento() + " não encontrado.";
                    } else if (SituacaoDocumento.CONCLUIDO.equals(documento.getSituacao())) {
                        mensagemErro = "Documentos concluídos não podem ser cancelados.";
                    } else if (SituacaoDocumento.CANCELADO.equals(documento.getSituacao())) {
                        mensagemErro = "Documentos cancelados não podem ser cancelados novamente.";
                    } else if (!temPermissaoExclusaoCancelamento(documento, idUsuarioLogado, nivel, supervisor, false)) {
                        mensagemErro = "Alguns documentos não puderam ser cancelados por falta de permissão ou por situação 'CONCLUÍDO'.";
                    }

                    if (mensagemErro != null) {
                        esMensagens.adicionarNovoAviso(mensagemErro);

                        // Documento unico: para no aviso, sem gravar.
                        // Lote: registra o aviso e segue com os demais documentos.
                        if (documentoAssinaturaLoteRequest.getDocumentos().size() == 1) {
                            return esMensagens;
                        }
                    } else {
                        this.desvincularAssinantesDocumento(documento, documentoDAO);
                        documento.setSituacao(SituacaoDocumento.CANCELADO);
                        documento.setIdUsuarioCancelamento(this.sessaoJwt.getIdUsuario());
                        documento.setDataCancelamento(new Timestamp(new Date().getTime()));
                        documento.setJustificativaCancelamento(documentoAssinaturaLoteRequest.getJustificativaCancelamento());
                        documentoDAO.gravar(documento);
                    }
                }

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();

            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro ao atualizar situação do(s) documento(s)");
            }
        }
        return esMensagens;
    }
    /**
     * Deletes every signature row of the document through the caller's DAO, so the deletions join
     * the caller's transaction. Unlike the batch overload it changes no situation and writes no
     * observation.
     */
    public void desvincularAssinantesDocumento(DocumentoModel documento, DocumentoDAO documentoDAO) {
        List<DocumentoAssinaturaModel> assinaturas = documentoDAO.listarDocumentoAssinaturaPorIdDocumento(documento.getIdDocumento());
        assinaturas.forEach(a -> documentoDAO.excluir(a));
    }
}
