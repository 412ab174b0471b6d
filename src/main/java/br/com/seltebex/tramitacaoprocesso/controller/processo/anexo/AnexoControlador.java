/*
 * Serves process attachments and documents to screens and to integration calls. Each entry point
 * picks its database user and client: the JWT session when there is no client id (or when the
 * session has a user), otherwise the fixed integration user with the client id it was given. Most
 * reads load the client's ParametroModel to get the file directory, fetch attachment or signature
 * models through ProcessoDAO or DocumentoDAO, and wrap them in AnexoVO. For PDFs, obterAnexo and
 * obterDocModificado build a ModificacoesAnexoVO holding authenticity data, signers and optional
 * compiled-file pagination, and stamp it into the bytes only at PAdES level N. Other members group
 * signers, zip downloads, switch pagination and web visibility, and push websocket notices through
 * AvisoControlador.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.AnexoAssinadoVO;
import br.com.seltebex.tramitacaoprocesso.controller.AnexoAssinaturasAgrupadasVO;
import br.com.seltebex.tramitacaoprocesso.controller.ArtigoDecretoVO;
import br.com.seltebex.tramitacaoprocesso.controller.AssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.AutenticidadeAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.FichaAutenticacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.ModificacoesAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaDigitalExternaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoVO;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.TipoAviso;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.AnexoOcorrenciaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.SubstituicaoAnexoHistoricoVO;
import br.com.seltebex.tramitacaoprocesso.controller.validador.documentos.ValidadorPdf;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoDAO;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

/**
 * Controlador para manutenção de Anexo
 */
@AllArgsConstructor
@NoArgsConstructor
@Component
public class AnexoControlador implements UsuarioLogadoResolver {

    private static final Logger log = LoggerFactory.getLogger(AnexoControlador.class);

    /**
     * Caller session, filled by the all-args constructor. Many methods call
     * sessaoJwt.getIdUsuario() or pass sessaoJwt straight to Conexao, so those need it set. Only
     * getUsuarioConexao and getSessaoJwt tolerate a null session.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * Label put in the decree field of internal document signers that have no decree of their own,
     * in buscarAnexoAssinado.
     */
    private static final String ASSINATURA_AVANCADA_LEI = "Lei nº 14.063/2020";

    /** Cache dos nomes de usuario ja consultados (evita consultas repetidas nas listagens). */
    private final Map<UUID, String> nomesDeUsuario = new HashMap<>();

    /**
     * Overload for logged-in callers. It passes no client id, so the callee resolves both client
     * ids from the session, as long as the session carries a user id.
     */
    public AnexoVO buscar(Integer codigoProcesso, Integer exercicioProcesso, Integer codigoAnexo) {
        return buscar(codigoProcesso, exercicioProcesso, codigoAnexo, null);
    }

    /**
     * Finds one signature by process code, exercise and attachment code, and returns its
     * attachment with the authenticity text stamped into anexoAssinado. It returns null when no
     * signature matches. The mode is chosen by whether the session has a user, not by whether
     * idCliente was given.
     */
    public AnexoVO buscar(Integer codigoProcesso, Integer exercicioProcesso, Integer codigoAnexo, UUID idCliente) {
        UUID idClienteProcesso;
        UUID idClienteParametro;
        // The PROCESSO and PARAMETRO clients are resolved separately because table sharing can map
        // them to different client ids. A session with a user wins over any idCliente passed in.
        if (sessaoJwt.getIdUsuario() != null){
            idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        }else{
            idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        ProcessoAnexoAssinaturaModel assinatura = null;
        UsuarioLogado usuarioConexao;
        // The same session test also picks the database user: the session itself, or the fixed
        // integration user for anonymous calls.
        if (sessaoJwt.getIdUsuario() != null){
            usuarioConexao = sessaoJwt;
        }else{
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        ParametroModel parametro;
        // The parameter and the signature are read on one connection. That connection is closed
        // before the PDF work below, which opens its own lookups.
        try (Conexao conexao = new Conexao(usuarioConexao)){
            parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            assinatura = new ProcessoDAO(conexao).buscarProcessoAnexoAssinaturaPorIdClienteECodigoProcessoEExercicioProcessoECodigoAnexo(idClienteProcesso, codigoProcesso, exercicioProcesso, codigoAnexo, null);
        }
        if(assinatura != null) {
            // The VO is built from the signature's attachment. Its file directory comes from the
            // client parameter, so a parameter must exist for that client.
            AnexoVO retorno = new AnexoVO(assinatura.getAnexo(), assinatura, parametro.getDiretorioArquivo(), null, null);
            List<ProcessoAnexoAssinaturaModel> assinaturasGerais = assinatura.getAnexo().getAssinaturas();
            // Each signature of the attachment becomes an AssinaturaVO. The signer's CPF is looked
            // up through ContaControlador, one call per signature.
            List<AssinaturaVO> assinaturasVO = assinaturasGerais.stream()
                    .map(ass -> {
                        AssinaturaVO assinaturaVO = new AssinaturaVO(ass);
                        String cpfAssinador = new ContaControlador().obterCpfPorIdUsuario(ass.getIdUsuarioCriador());
                        assinaturaVO.setCpfAssinador(cpfAssinador);
                        return assinaturaVO;
                    })
                    .toList();
            // The lookup link is resolved with the PARAMETRO client id, the same one used for the
            // file directory.
            String url = obterLinkConsultaAnexoAssinado(idClienteParametro);
            String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(assinatura.getAnexo().getIdUsuarioCriador());
            AutenticidadeAnexoVO autenticidadeVO = new AutenticidadeAnexoVO(assinatura.getIdProcessoAnexoAssinatura(), nomeUsuarioCriador, assinatura.getAnexo().getDataCriacao(), assinaturasVO, url);
            // getAnexo yields a data URI such as "data:application/pdf;base64,AAAA". Splitting on
            // commas and taking index 1 keeps the payload "AAAA", which is decoded, stamped and
            // re-encoded.
            byte[] anexoModificado = PDFUtil.inserirAutenticidadeDocumento(Base64.getDecoder().decode(retorno.getAnexo().split(",")[1]), autenticidadeVO.getTextoAutenticidade());
            // The stamped bytes go into anexoAssinado. The anexo field keeps the unstamped content
            // from the constructor.
            retorno.setAnexoAssinado("data:application/pdf;base64,"+ Base64.getEncoder().encodeToString(anexoModificado));
            return retorno;
        }
        // Reached only when the DAO found no signature for those codes.
        return null;
    }

    /**
     * Editor view of one attachment, addressed by process code, exercise and attachment code;
     * session callers only. Problems are not thrown: "not found" and "no permission" are added as
     * error messages on the returned EditorAnexoVO, which then has no attachment.
     */
    public EditorAnexoVO buscarAnexo(Integer codigoProcesso,
                                     Integer exercicioProcesso,
                                     Integer codigoAnexo,
                                     HttpServletRequest request) {
        EditorAnexoVO retorno = new EditorAnexoVO();
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        ProcessoAnexoModel anexo = null;
        UsuarioLogado usuarioConexao = sessaoJwt;
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            anexo = new ProcessoDAO(conexao).buscarProcessoAnexoPorIdClienteECodigoProcessoECodigoAnexo(idClienteProcesso, codigoProcesso, exercicioProcesso, codigoAnexo);
        }
        if (anexo != null) {
            // The viewer's person record is found by the session CPF and feeds the visibility rule
            // of ProcessoControlador.
            PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
            if (new ProcessoControlador(sessaoJwt).validaSeOUsuarioPodeVisualizarOProcesso(anexo.getProcesso(), pessoa, false, request)) {
                // The resolved PARAMETRO client id is passed as idCliente. The callee therefore
                // takes its non-session branch: integration user connection and a client resolved
                // again from that id.
                AnexoVO anexoVO = buscarAnexo(anexo.getIdProcessoAnexo(), null, idClienteParametro);
                // The callee returns null on any failure, so the format is set only when loading
                // succeeded. A null anexo may still be placed on the result.
                if (anexoVO != null) {
                    // The accepted format comes from the process type's file type, not from the
                    // attachment itself.
                    anexoVO.setFormatoAceito(anexo.getProcesso().getTipoProcesso().getTipoArquivo().getFormatoAceito().getFormato());
                }
                retorno.setAnexo(anexoVO);
                // Pagination policy is copied from the process type whenever the viewer has
                // access, even if loading the attachment failed.
                retorno.setObrigaPaginacao(anexo.getProcesso().getTipoProcesso().getObrigaPaginacao());
            } else {
                retorno.getEsMensagens().adicionarNovoErro("Operador sem permissão de acesso ao anexo.");
            }
        } else {
            retorno.getEsMensagens().adicionarNovoErro("Anexo não encontrado.");
        }
        return retorno;
    }

    /**
     * Internal overload: no client id, so it uses the session connection; no external access, so
     * it uses the plain listing; and no owner filter.
     */
    public List<AnexoVO> listarTodosAnexosPorIdProcessoEIdProcessoOcorrencia(UUID idProcesso, UUID idProcessoOcorrencia) {
        return listarTodosAnexosPorIdProcessoEIdProcessoOcorrencia(idProcesso, idProcessoOcorrencia, null, null, null);
    }

    /**
     * Lists what an occurrence shows, in two passes that must run in this order. First, the
     * attachments inserted in the occurrence, one entry per live signature made in it, or one
     * plain entry. Second, signatures made in the occurrence on attachments that were not listed
     * yet. The second pass checks ids already in retorno, so swapping the passes would duplicate
     * entries.
     */
    public List<AnexoVO> listarTodosAnexosPorIdProcessoEIdProcessoOcorrencia(UUID idProcesso, UUID idProcessoOcorrencia, UUID idCliente, Boolean acessoExterno, UUID idPessoaDonaDoAnexo) {
        // A given idCliente switches to the integration user. The session is used otherwise.
        UsuarioLogado usuarioConexao = (idCliente == null) ? sessaoJwt :UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        List<AnexoVO> retorno = new ArrayList<>();
        try (Conexao conexao = new Conexao(usuarioConexao)){
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            List<ProcessoAnexoModel> anexos;
            // A null acessoExterno counts as false. The external query also filters by the owning
            // person.
            if (acessoExterno != null && acessoExterno){
                anexos = processoDAO.listarAnexoPorIdProcessoEIdProcessoOcorrenciaExterno(idProcesso, idProcessoOcorrencia, idPessoaDonaDoAnexo);
            }else{
                anexos = processoDAO.listarAnexoPorIdProcessoEIdProcessoOcorrencia(idProcesso, idProcessoOcorrencia);
            }
            // A null DAO result is treated as no attachments, so the later loops and the returned
            // list stay usable.
            if (anexos == null){
                anexos = new ArrayList<>();
            }
            // Signatures made in this occurrence may belong to attachments inserted in other
            // occurrences. These feed the second pass.
            List<ProcessoAnexoAssinaturaModel> assinaturas = processoDAO.listarProcessoAnexoAssinaturaPorIdProcessoOcorrencia(idProcessoOcorrencia);
            for (ProcessoAnexoModel anexo : anexos) {
                adicionarAnexoOuAssinaturasDaOcorrencia(retorno, anexo, usuarioConexao, idProcessoOcorrencia, idProcesso);
            }
            for(ProcessoAnexoAssinaturaModel assinatura : assinaturas){
                adicionarAnexosAssinadosQueNaoForamInseridosDiretamenteNaOcorrencia(retorno, assinatura, usuarioConexao);
            }
        }
        return retorno;
    }

    /**
     * Preenche a propriedade assinantes de cada anexo da lista, usando UMA consulta
     * (evita N+1). Em caso de qualquer falha, loga e retorna sem o preenchimento
     * (a listagem deve continuar funcionando, so sem os nomes).
     */
    public void preencherAssinantes(List<AnexoVO> anexos) {
        // Returns at once for null or empty input, without opening a connection.
        if (anexos == null || anexos.isEmpty()) {
            return;
        }
        // Any failure here, including opening the connection, reaches the catch below. The VOs are
        // then left without signers instead of failing the listing.
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            // Dedup dos ids: a lista pode repetir o mesmo anexo (varias assinaturas).
            List<UUID> ids = anexos.stream()
                    .map(AnexoVO::getId)
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList());
            // Every VO lacked an id, so there is nothing to query and the VOs are left unchanged.
            if (ids.isEmpty()) {
                return;
            }
            // One query covers every distinct attachment id. For example, VOs with ids A, A and B
            // give ids [A, B] and a single DAO call.
            List<ProcessoAnexoAssinaturaModel> assinaturas = new ProcessoDAO(conexao)
                    .listarAssinaturasPorIdsProcessoAnexo(ids);
            // The signatures are grouped with nomeDoUsuarioOuNulo as the name resolver, and the
            // groups are written back into the VOs. Repeated signers hit the name cache instead of
            // ContaControlador.
            AssinantesAnexoMontador.preencher(anexos, AssinantesAnexoMontador.agrupar(assinaturas, this::nomeDoUsuarioOuNulo));
        } catch (Exception e) {
            log.error("Nao foi possivel carregar os assinantes dos anexos; a listagem segue sem essa informacao.", e);
        }
    }

    /**
     * Checks the cache with containsKey, not with a null test on get, so a stored null is returned
     * as is. For example, if the first lookup for id X throws, X is stored with null, and later
     * calls for X return null without asking ContaControlador again. The cache lives as long as
     * this instance.
     */
    private String nomeDoUsuarioOuNulo(UUID idUsuario) {
        if (nomesDeUsuario.containsKey(idUsuario)) {
            return nomesDeUsuario.get(idUsuario);
        }
        String nome = null;
        try {
            nome = new ContaControlador().obterNomeUsuario(idUsuario);
        } catch (Exception e) {
            log.warn("Nao foi possivel obter o nome do usuario {}; usando o nome gravado na assinatura.", idUsuario, e);
        }
        // The result is stored even when it is null, so each id is looked up at most once per
        // instance.
        nomesDeUsuario.put(idUsuario, nome);
        return nome;
    }

    /**
     * Lista as assinaturas externas de um anexo. Recebe o id do anexo (UUID), nao o
     * numero da ocorrencia. Qualquer falha (anexo inexistente, sem permissao, erro ao
     * consultar as assinaturas) devolve uma lista vazia.
     */
    public List<AssinanteVO> listarAssinantesExternos(UUID idProcessoAnexo, HttpServletRequest request) {
        try {
            ProcessoAnexoModel anexo;
            // The connection is closed right after the attachment is read. The permission check
            // and the signature lookup open their own.
            try (Conexao conexao = new Conexao(sessaoJwt)) {
                anexo = new ProcessoDAO(conexao).buscarProcessoAnexoPorIdProcessoAnexo(idProcessoAnexo);
            }
            // A missing attachment, a missing process or a denied viewer all return an empty list.
            // Callers cannot tell these apart from an attachment with no external signers.
            if (anexo == null || anexo.getProcesso() == null || !usuarioPodeVerAnexo(anexo, request)) {
                return new ArrayList<>();
            }
            // External signatures are looked up under the PARAMETRO client of the session.
            UUID idClienteTabela = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            // obterAssinaturasExternas returns an Optional list. Each item becomes an external
            // AssinanteVO with its name, date and type, and an empty Optional becomes an empty
            // list.
            return new AnexoModificacoesControlador(sessaoJwt)
                    .obterAssinaturasExternas(idClienteTabela, idProcessoAnexo)
                    .map(lista -> lista.stream()
                            .map(a -> AssinanteVO.externo(a.getNomeAssinador(), a.getAssinadoEm(), a.getTipoAssinatura()))
                            .toList())
                    .orElseGet(ArrayList::new);
        } catch (Exception e) {
            // Loga a causa e segue com a lista vazia.
            log.warn("Nao foi possivel obter as assinaturas externas do anexo {}.", idProcessoAnexo, e);
            // Any exception, permission lookups included, ends here with an empty list after a
            // warning.
            return new ArrayList<>();
        }
    }

    /** Reaplica o controle de acesso que ja existe para ver o processo do anexo. */
    private boolean usuarioPodeVerAnexo(ProcessoAnexoModel anexo, jakarta.servlet.http.HttpServletRequest request) {
        // Two gates: the viewer must be able to see the process, and for a secret occurrence
        // inside a partially secret process, also its secret part.
        ProcessoControlador processoControlador = new ProcessoControlador(sessaoJwt);
        PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
        // If the process is not visible, the secrecy rules are never checked.
        if (!processoControlador.validaSeOUsuarioPodeVisualizarOProcesso(anexo.getProcesso(), pessoa, false, request)) {
            return false;
        }
        // Tramitacao sigilosa parcial: quem nao pode ver a parte sigilosa nao ve o anexo.
        ProcessoOcorrenciaModel ocorrencia = anexo.getProcessoOcorrencia();
        // Both flags must be exactly TRUE. Boolean.TRUE.equals treats null as false, so with
        // sigilo true and sigiloParcial null the method returns true after the process check.
        if (ocorrencia != null && Boolean.TRUE.equals(ocorrencia.getSigilo())
                && Boolean.TRUE.equals(anexo.getProcesso().getSigiloParcial())) {
            return processoControlador.usuarioPodeVerSigiloParcial(anexo.getProcesso(), pessoa, request);
        }
        return true;
    }

    /**
     * Keeps only signatures with no exclusion date that were made in this occurrence. For example,
     * an attachment with three signatures, one deleted and one from another occurrence, gives one
     * entry. Each kept signature must have a non-null occurrence.
     */
    private void adicionarAnexoOuAssinaturasDaOcorrencia(List<AnexoVO> retorno, ProcessoAnexoModel anexo, UsuarioLogado usuarioConexao,
                                                         UUID idProcessoOcorrencia, UUID idProcesso) {
        List<ProcessoAnexoAssinaturaModel> assinaturasValidas = anexo.getAssinaturas().stream()
                .filter(a -> a.getDataExclusao() == null)
                .filter(a -> idProcessoOcorrencia.equals(a.getProcessoOcorrencia().getIdProcessoOcorrencia()))
                .collect(Collectors.toList());

            // Verificar se o anexo tem histórico de substituições
            Boolean temHistorico = possuiHistoricoSubstituicoes(idProcesso, anexo.getIdProcessoAnexo());

            // An attachment signed twice in this occurrence appears twice, once per signature.
            if (!assinaturasValidas.isEmpty()){
                // Adicionar uma entrada para cada assinatura válida
                assinaturasValidas.forEach(a -> {
                    // Each entry records whether the connection user made that signature. The
                    // substitution flag is shared by all of the attachment's entries.
                    AnexoVO anexoVO = criarAnexoVO(anexo, a, usuarioConexao);
                    anexoVO.setSubstituido(temHistorico);
                    retorno.add(anexoVO);
                });
        } else {
                // Adicionar o anexo original se não houver assinaturas válidas
                AnexoVO anexoVO = new AnexoVO(anexo, null, anexo.getProcessoOcorrencia().getCodigo(), null, temHistorico);
                // The substitution flag is set explicitly as well as being passed to the
                // constructor.
                anexoVO.setSubstituido(temHistorico);
                retorno.add(anexoVO);
            }
    }

        /**
         * Scans everything added so far, first-pass entries and earlier second-pass ones, so an
         * attachment gets at most one log-only entry. For example, two signatures of the same
         * outside attachment add only the first.
         */
        private void adicionarAnexosAssinadosQueNaoForamInseridosDiretamenteNaOcorrencia(List<AnexoVO> retorno, ProcessoAnexoAssinaturaModel assinatura, UsuarioLogado usuarioConexao) {
        boolean possuiAnexo = retorno.stream().anyMatch(r -> r.getId().equals(assinatura.getAnexo().getIdProcessoAnexo()));
        if (!possuiAnexo){
            AnexoVO anexo = criarAnexoVO(assinatura.getAnexo(), assinatura, usuarioConexao);
            // Marks the entry as present only because it was signed in this occurrence, not
            // inserted there.
            anexo.setSomenteLogAssinatura(true);
            retorno.add(anexo);
        }
    }

    /**
     * The connection user's id is compared with the signer's id. For integration calls this is the
     * integration user's id, so usuarioJaAssinou describes that user.
     */
    private AnexoVO criarAnexoVO(ProcessoAnexoModel anexo, ProcessoAnexoAssinaturaModel assinatura, UsuarioLogado usuarioConexao) {
        boolean usuarioJaAssinou = usuarioConexao.getIdUsuario().equals(assinatura.getIdUsuarioCriador());
        // The occurrence code comes from the signature's occurrence, which can differ from the
        // occurrence where the attachment was inserted.
        AnexoVO anexoVO = new AnexoVO(anexo, assinatura, assinatura.getProcessoOcorrencia().getCodigo(), null, false);
        anexoVO.setUsuarioJaAssinou(usuarioJaAssinou);
        return anexoVO;
    }

    /**
     * Lists the attachments of one process stage, each with the first signature the DAO returns.
     * Attachments from secret occurrences are skipped unless the caller may see partial secrecy.
     */
    public List<AnexoVO> listarTodosAnexosPorIdProcessoEIdEtapaProcesso(UUID idProcesso,
                                                                         UUID idEtapaProcesso,
                                                                         UUID idCliente,
                                                                         Boolean podeVisualizarSigiloParcial) {
        UsuarioLogado usuarioConexao;
        // Integration user when a client id is given, session otherwise. No client id is resolved
        // here because no parameter is read.
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        }else{
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        List<AnexoVO> retorno = new ArrayList<>();
        List<ProcessoAnexoModel> anexoList = new ArrayList<>();
        try (Conexao conexao = new Conexao(usuarioConexao)){
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            anexoList = processoDAO.listarAnexoPorIdProcessoEIdEtapaProcesso(idProcesso, idEtapaProcesso);
            for (ProcessoAnexoModel anexo : anexoList){

                // Verifica se a ocorrência está sob sigilo
                ProcessoOcorrenciaModel ocorrencia = anexo.getProcessoOcorrencia();

                // Se for sigiloso e o usuário **não** tem permissão, ignora o documento
                if (ocorrencia != null && ocorrencia.getSigilo() && !podeVisualizarSigiloParcial) {
                    // getSigilo() and podeVisualizarSigiloParcial are unboxed in this test, so
                    // both must be non-null whenever the attachment has an occurrence.
                    continue;
                }

                // The DAO returns signatures in descending order, so index 0 is taken as the
                // latest. An empty or null list leaves the entry unsigned.
                List<ProcessoAnexoAssinaturaModel> assinaturas = processoDAO.buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(anexo.getIdProcessoAnexo());
                ProcessoAnexoAssinaturaModel assinatura = (assinaturas != null && !assinaturas.isEmpty())
                        ? assinaturas.get(0)
                        : null;
                // The code is read from the attachment's occurrence, so every attachment listed
                // must have one.
                retorno.add(new AnexoVO(anexo, assinatura, anexo.getProcessoOcorrencia().getCodigo(), null, false));
            }
        }
        return retorno;
    }

    /**
     * Returns one attachment, using its latest live signature when there is one. PDF content is
     * replaced by the fully modified bytes. Any exception, including a missing attachment, is
     * logged and gives null.
     */
    public AnexoVO buscarAnexo(UUID idProcessoAnexo, UUID idProcessoAnexoAssinatura, UUID idCliente) {
        UsuarioLogado usuarioConexao;
        UUID idClienteParametro;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        AnexoVO retorno;
        try {
            try (Conexao conexao = new Conexao(usuarioConexao)) {
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                ProcessoAnexoModel anexo = processoDAO.buscarProcessoAnexoPorIdProcessoAnexo(idProcessoAnexo);
                // A missing attachment throws here, and the catch below turns that into null.
                List<ProcessoAnexoAssinaturaModel> assinaturas = processoDAO.buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(anexo.getIdProcessoAnexo());
                // The latest signature is chosen by the highest codigo among those with no
                // exclusion date, not by list position. For example, codes 1, 2 and 3 with 3
                // deleted give 2.
                ProcessoAnexoAssinaturaModel ultimaAssinatura = assinaturas.stream()
                        .filter(assinatura -> assinatura.getDataExclusao() == null)
                        .max(Comparator.comparing(ProcessoAnexoAssinaturaModel::getCodigo))
                        .orElse(null);
                ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                if (ultimaAssinatura != null) {
                    // The chosen signature is reloaded by its id to get the full model, including
                    // its attachment and occurrence.
                    ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(ultimaAssinatura.getIdProcessoAnexoAssinatura());
                    retorno = new AnexoVO(assinatura.getAnexo(), assinatura, parametro.getDiretorioArquivo(), assinatura.getProcessoOcorrencia().getCodigo(), null);
                    // Matches by substring, so "application/pdf" qualifies. Non-PDF content keeps
                    // what the constructor loaded.
                    if (assinatura.getAnexo().getMime().contains("pdf")) {
                        // Processamento para PDF
                        byte[] anexoModificado = obterAnexoModificado(idProcessoAnexo, ultimaAssinatura.getIdProcessoAnexoAssinatura(), idCliente);
                        retorno.setAnexo("data:application/pdf;base64," + Base64.getEncoder().encodeToString(anexoModificado));
                    }
                } else {
                    // Unsigned branch: the stamped PDF carries authenticity data but no signers.
                    retorno = new AnexoVO(anexo, null, parametro.getDiretorioArquivo(), anexo.getProcessoOcorrencia().getCodigo(), null);
                    if (anexo.getMime().contains("pdf")) {
                        // Processamento para PDF
                        byte[] anexoModificado = obterAnexoModificado(idProcessoAnexo, null, idCliente);
                        retorno.setAnexo("data:application/pdf;base64," + Base64.getEncoder().encodeToString(anexoModificado));
                    }
                }
            }
            return retorno;
        } catch (Exception e) {
            log.error("Nao foi possivel carregar o anexo {}.", idProcessoAnexo, e);
            return null;
        }
    }

    /**
     * Same latest-signature choice as buscarAnexo, but it uses the constructor variant with a
     * final false and does no PDF stamping. Any exception gives null without logging.
     */
    public AnexoVO buscarAnexoSemAnexoByte(UUID idProcessoAnexo, UUID idProcessoAnexoAssinatura, UUID idCliente) {
        UsuarioLogado usuarioConexao;
        UUID idClienteParametro;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        AnexoVO retorno;
        try {
            try (Conexao conexao = new Conexao(usuarioConexao)) {
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                ProcessoAnexoModel anexo = processoDAO.buscarProcessoAnexoPorIdProcessoAnexo(idProcessoAnexo);
                List<ProcessoAnexoAssinaturaModel> assinaturas = processoDAO.buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(anexo.getIdProcessoAnexo());
                ProcessoAnexoAssinaturaModel ultimaAssinatura = assinaturas.stream()
                        .filter(assinatura -> assinatura.getDataExclusao() == null)
                        .max(Comparator.comparing(ProcessoAnexoAssinaturaModel::getCodigo))
                        .orElse(null);
                ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                if (ultimaAssinatura != null) {
                    ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(ultimaAssinatura.getIdProcessoAnexoAssinatura());
                    retorno = new AnexoVO(assinatura.getAnexo(), assinatura, parametro.getDiretorioArquivo(), assinatura.getProcessoOcorrencia().getCodigo(), null, false);
                } else {
                    retorno = new AnexoVO(anexo, null, parametro.getDiretorioArquivo(), anexo.getProcessoOcorrencia().getCodigo(), null, false);
                }
            }
            return retorno;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves an authenticity code. The code is tried first as a process attachment signature id,
     * then as a document signature id, and a code matching neither throws
     * TramitacaoProcessoBusinessException. A null code returns an empty VO with no connection work
     * besides opening it.
     */
    public AnexoAssinadoVO buscarAnexoAssinado(UUID codigoAutenticidade, UUID idCliente) {
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        AnexoAssinadoVO retorno = new AnexoAssinadoVO();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            if (codigoAutenticidade != null) {
                AnexoAssinaturasAgrupadasVO gruposDeAssinatura = null;
                byte[] anexoModificado = null;
                // A null result here is not an error; it sends the code to the document branch.
                ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(codigoAutenticidade);
                if (assinatura != null){
                    retorno.setNumeroProcesso(assinatura.getProcessoOcorrencia().getProcesso().getCodigo());
                    retorno.setExercicio(assinatura.getProcessoOcorrencia().getProcesso().getExercicio());
                    retorno.setNomeArquivo(assinatura.getAnexo().getNome());
                    retorno.setNumeroArquivo(assinatura.getCodigo());
                    retorno.setIdArquivo(assinatura.getIdProcessoAnexoAssinatura().toString());
                    retorno.setHashAnexoOriginal(assinatura.getAnexo().getHashAnexo());
                    // Every signature of the attachment is listed, each with its CPF looked up
                    // through ContaControlador.
                    List<ProcessoAnexoAssinaturaModel> assinaturasGerais = assinatura.getAnexo().getAssinaturas();
                    List<AssinaturaVO> assinaturasVO = assinaturasGerais.stream()
                            .map(ass -> {
                                AssinaturaVO assinaturaVO = new AssinaturaVO(ass);
                                String cpfAssinador = new ContaControlador().obterCpfPorIdUsuario(ass.getIdUsuarioCriador());
                                assinaturaVO.setCpfAssinador(cpfAssinador);
                                return assinaturaVO;
                            })
                            .toList();
                    // codigoAutenticidade fills the idProcessoAnexo slot. obterAnexo reads that
                    // argument only when the signature id is null, and here the signature id is
                    // set, so it is never used.
                    anexoModificado = obterAnexoModificado(codigoAutenticidade, assinatura.getIdProcessoAnexoAssinatura(), idCliente);
                    // External signatures are read from the final PDF bytes, after stamping, and
                    // grouped with the internal ones.
                    List<AssinaturaVO> externas = new AssinaturaDigitalExternaControlador(new ValidadorPdf())
                            .verificarAssinaturasExternas(anexoModificado);
                    gruposDeAssinatura = new AnexoAssinaturasAgrupadasVO(assinaturasVO, externas);
                }else{
                    // The code is now treated as a document signature id. An empty Optional
                    // becomes a business exception.
                    DocumentoAssinaturaModel docAssinatura = new DocumentoDAO(conexao).buscarDocumentoAssinaturaPorId(codigoAutenticidade)
                            .orElseThrow(TramitacaoProcessoBusinessException::new);
                    retorno.setExercicio(docAssinatura.getDocumento().getExercicio());
                    retorno.setNomeArquivo(docAssinatura.getDocumento().getNome());
                    retorno.setNumeroArquivo(docAssinatura.getDocumento().getCodigo());
                    retorno.setIdArquivo(docAssinatura.getIdDocumentoAssinatura().toString());
                    retorno.setHashAnexoOriginal(docAssinatura.getHashAnexoAssinado());
                    List<DocumentoAssinaturaModel> assinaturasGerais = docAssinatura.getDocumento().getAssinantes();
                    // Only signers with a signature date are shown. Each one opens its own
                    // connection to find the person behind it.
                    List<AssinaturaVO> assinaturasVO = assinaturasGerais.stream()
                            .filter(ass -> ass.getDataAssinatura() != null)
                            .map(ass -> {
                                AssinaturaVO assinaturaVO = new AssinaturaVO(ass);
                                try (Conexao conexao1 = new Conexao(usuarioConexao, true)){
                                    PessoaDAO pessoaDao = new PessoaDAO(conexao1);
                                    PessoaScpModel pessoaScpModel = pessoaDao.buscarPessoaScpPorCodPessoa(ass.getPessoa().getCodigo());
                                    if (pessoaScpModel != null){
                                        // cpfAssinador holds the CPF for a natural person, the
                                        // CNPJ for a legal entity, and null for any other type.
                                        String cpfAssinador = TipoPessoa.FISICA.equals(pessoaScpModel.getTipoPessoa())
                                                ? pessoaScpModel.getPessoaFisica().getCpf()
                                                : TipoPessoa.JURIDICA.equals(pessoaScpModel.getTipoPessoa())
                                                    ? pessoaScpModel.getPessoaJuridica().getCnpj()
                                                    : null;
                                        assinaturaVO.setCpfAssinador(cpfAssinador);
                                    }
                                    // Internal signers with no decree get the law label. External
                                    // signers keep a null decree.
                                    if (assinaturaVO.getDecreto() == null && !assinaturaVO.isAssinanteExterno()){
                                        ArtigoDecretoVO decreto = new ArtigoDecretoVO();
                                        decreto.setDescricao(ASSINATURA_AVANCADA_LEI);
                                        assinaturaVO.setDecreto(decreto);
                                    }
                                }
                                return assinaturaVO;
                            })
                            .collect(Collectors.toList());
                    DocumentoModel documento = docAssinatura.getDocumento();
                    // Cancellation details are copied only for cancelled documents. The
                    // canceller's name is looked up only when a canceller id is recorded.
                    if(documento.getSituacao().equals(SituacaoDocumento.CANCELADO)) {
                        DocumentoVO documentoVO = new DocumentoVO();
                        documentoVO.setJustificativaCancelamento(documento.getJustificativaCancelamento());
                        documentoVO.setDataCancelamento(documento.getDataCancelamento());
                        documentoVO.setSituacao(SituacaoDocumento.CANCELADO);
                        UUID idUsuarioCancelador = documento.getIdUsuarioCancelamento();

                        if(idUsuarioCancelador != null) {
                            String nomeUsuarioCancelador = new ContaControlador().obterNomeUsuario(idUsuarioCancelador);
                            documentoVO.setNomeUsuarioCancelamento(nomeUsuarioCancelador);
                        }
                        retorno.setDocumento(documentoVO);
                    }
                    // As with obterAnexo above, the first argument matters only when the signature
                    // id is null. Here the document signature id drives the result.
                    anexoModificado = obterDocModificado(codigoAutenticidade, docAssinatura.getIdDocumentoAssinatura(), idCliente);
                    List<AssinaturaVO> externas = new AssinaturaDigitalExternaControlador(new ValidadorPdf())
                            .verificarAssinaturasExternas(anexoModificado);
                    gruposDeAssinatura = new AnexoAssinaturasAgrupadasVO(assinaturasVO, externas);
                }
                retorno.setGruposDeAssinatura(gruposDeAssinatura);
                // Both branches set anexoModificado, so the result always carries a PDF data URI
                // once the code resolved.
                retorno.setAnexo("data:application/pdf;base64,"+ Base64.getEncoder().encodeToString(anexoModificado));
            }
        }
        return retorno;
    }

    /**
     * Full modifications without compiled-file pagination.
     */
    public byte[] obterAnexoModificado(UUID idProcessoAnexo, UUID idProcessoAnexoAssinatura, UUID idCliente) {
        return obterAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, idCliente, false);
    }

    /**
     * Mapeia as páginas do compilado completo do processo, usando o diretório de
     * arquivos do parâmetro do cliente.
     */
    public java.util.Map<Integer, Integer> mapearPaginasDoProcesso(UUID idProcesso, UUID idCliente) {
        // Resolves the client and connection the usual way, then lets AnexoModificacoesControlador
        // map the process pages within the client's file directory.
        UUID idClienteParametro;
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = sessaoJwt;
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            return new AnexoModificacoesControlador(usuarioConexao).mapearPaginasDoProcesso(idProcesso, parametro.getDiretorioArquivo());
        }
    }

    /**
     * Bytes do anexo (assinado quando houver) com a paginação do compilado aplicada,
     * sem mapeamento de páginas precomputado.
     */
    public byte[] obterAnexoParaFicha(UUID idProcessoAnexo, UUID idProcessoAnexoAssinatura, UUID idCliente) {
        // Pagination is on, with no precomputed page map, so aplicarPaginacao receives null for
        // it.
        return obterAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, idCliente, true, null);
    }

    /**
     * Versão que recebe o mapeamento de páginas do processo, usado na paginação do compilado.
     */
    public byte[] obterAnexoParaFicha(UUID idProcessoAnexo, UUID idProcessoAnexoAssinatura, UUID idCliente,
                                      Map<Integer, Integer> paginasDoProcesso) {
        // Same as the other overload, but the caller supplies the page map, for example one built
        // once by mapearPaginasDoProcesso and reused for every attachment of a compiled file.
        return obterAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, idCliente, true, paginasDoProcesso);
    }

    /**
     * Convenience overload that passes no page map.
     */
    private byte[] obterAnexo(UUID idProcessoAnexo, UUID idProcessoAnexoAssinatura, UUID idCliente, boolean paginarCompilado) {
        return obterAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, idCliente, paginarCompilado, null);
    }

    /**
     * Builds the final bytes of an attachment. When idProcessoAnexoAssinatura is set, it uses the
     * signed bytes and every live signature, and idProcessoAnexo is ignored. Otherwise it uses the
     * attachment's stored bytes with an empty signer list. The authenticity block and lookup link
     * are inserted only at PAdES level N. Compiled-file pagination, when requested and computed,
     * is stamped afterwards at any level.
     */
    private byte[] obterAnexo(UUID idProcessoAnexo, UUID idProcessoAnexoAssinatura, UUID idCliente, boolean paginarCompilado,
                              Map<Integer, Integer> paginasDoProcesso) {
        UUID idClienteParametro;
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = sessaoJwt;
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            // The link is resolved once, before branching, and used by both paths.
            String url = obterLinkConsultaAnexoAssinado(idClienteParametro);
            if (idProcessoAnexoAssinatura != null){
                ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(idProcessoAnexoAssinatura);
                // Signed bytes come from the signature model and the client's file directory.
                byte[] byteAnexo = new AnexoModificacoesControlador(usuarioConexao).obterBytesAnexoAssinado(assinatura, parametro.getDiretorioArquivo());
                ModificacoesAnexoVO modificacoesVO = new ModificacoesAnexoVO();
                modificacoesVO.setAnexo(byteAnexo);
                // Signatures with an exclusion date are left out of the authenticity block. Each
                // remaining signer's CPF is looked up through ContaControlador.
                List<ProcessoAnexoAssinaturaModel> assinaturasGerais = assinatura.getAnexo().getAssinaturas().stream().filter(ass -> ass.getDataExclusao() == null).toList();
                List<AssinaturaVO> assinaturasVO = assinaturasGerais.stream()
                        .map(ass -> {
                            AssinaturaVO assinaturaVO = new AssinaturaVO(ass);
                            String cpfAssinador = new ContaControlador().obterCpfPorIdUsuario(ass.getIdUsuarioCriador());
                            assinaturaVO.setCpfAssinador(cpfAssinador);
                            return assinaturaVO;
                        })
                        .toList();
                Optional<List<AssinaturaVO>> assinaturasExternas = Optional.empty();
                List<AssinaturaVO> todasAssinaturas = Stream.concat(
                        assinaturasVO.stream(),
                        assinaturasExternas.map(List::stream).orElse(Stream.empty())
                ).toList();
                String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(assinatura.getAnexo().getIdUsuarioCriador());
                // The signature id goes into the authenticity data. It is the same kind of id
                // buscarAnexoAssinado later resolves as codigoAutenticidade.
                AutenticidadeAnexoVO autenticidadeVO = new AutenticidadeAnexoVO(assinatura.getIdProcessoAnexoAssinatura(), nomeUsuarioCriador, assinatura.getAnexo().getDataCriacao(), todasAssinaturas, url);
                modificacoesVO.setAutenticidade(autenticidadeVO);
                ProcessoAnexoModel processoAnexoModel = assinatura.getAnexo();

                // Mesma paginação do compilado (aplicarPaginacao/inserirPaginacaoDoCompilado).
                AnexoModificacoesControlador anexoModificacoesControlador = new AnexoModificacoesControlador(usuarioConexao);
                // Without paginarCompilado, pagination stays null and the page-number step below
                // is skipped.
                if (paginarCompilado) {
                    modificacoesVO.setPaginacao(anexoModificacoesControlador.aplicarPaginacao(processoAnexoModel, parametro, byteAnexo, paginasDoProcesso));
                }
                // Somente no nivel PAdES N as modificacoes (autenticidade, assinaturas) sao
                // inseridas no PDF; nos demais niveis os bytes seguem como estao.
                byte[] anexoModificado = NivelPAdES.N.equals(processoAnexoModel.getNivelPades())
                        ? br.com.seltebex.tramitacaoprocesso.controller.PDFUtil.inserirModificacoesAnexo(modificacoesVO)
                        : byteAnexo;
                // Page numbers are stamped after the modifications, onto whichever bytes came out.
                // For example, with a total of 40 and a start of 12, the attachment's pages get
                // numbers from 12 within 40.
                if(modificacoesVO.getPaginacao() != null) {
                    int totalPaginas = modificacoesVO.getPaginacao().getTotalPaginas();
                    int paginaInicial = modificacoesVO.getPaginacao().getInicio();
                    anexoModificado = anexoModificacoesControlador.inserirPaginacaoDoCompilado(anexoModificado, totalPaginas, paginaInicial);
                }
                return anexoModificado;
            }
            // Unsigned path: the attachment id alone selects the content.
            ProcessoAnexoModel anexo = processoDAO.buscarProcessoAnexoPorIdProcessoAnexo(idProcessoAnexo);
            // Keeps the Base64 payload after the first comma of the stored data URI.
            byte[] byteAnexo = Base64.getDecoder().decode(anexo.getAnexo(parametro.getDiretorioArquivo()).split(",")[1]);
            ModificacoesAnexoVO modificacoesVO = new ModificacoesAnexoVO();
            modificacoesVO.setAnexo(byteAnexo);
            String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(anexo.getIdUsuarioCriador());
            // The unsigned authenticity block has an empty signer list and uses the attachment id
            // as its code.
            List<AssinaturaVO> assinaturasExternas = new ArrayList<>();
            AutenticidadeAnexoVO autenticidadeVO = new AutenticidadeAnexoVO(anexo.getIdProcessoAnexo(), nomeUsuarioCriador, anexo.getDataCriacao(), assinaturasExternas, url);
            modificacoesVO.setAutenticidade(autenticidadeVO);
            AnexoModificacoesControlador anexoModificacoesControlador = new AnexoModificacoesControlador(usuarioConexao);
            // Same pagination rule as the signed path.
            if (paginarCompilado) {
                modificacoesVO.setPaginacao(anexoModificacoesControlador.aplicarPaginacao(anexo, parametro, byteAnexo, paginasDoProcesso));
            }
            // Somente no nivel PAdES N as modificacoes (autenticidade, assinaturas) sao
            // inseridas no PDF; nos demais niveis os bytes seguem como estao.
            byte[] anexoModificado = NivelPAdES.N.equals(anexo.getNivelPades())
                    ? br.com.seltebex.tramitacaoprocesso.controller.PDFUtil.inserirModificacoesAnexo(modificacoesVO)
                    : byteAnexo;
            if(modificacoesVO.getPaginacao() != null) {
                int totalPaginas = modificacoesVO.getPaginacao().getTotalPaginas();
                int paginaInicial = modificacoesVO.getPaginacao().getInicio();
                anexoModificado = anexoModificacoesControlador.inserirPaginacaoDoCompilado(anexoModificado, totalPaginas, paginaInicial);
            }
            return anexoModificado;
        }
    }

    /**
     * Obtém os bytes originais de um documento.
     */
    public byte[] obterDocBytesOriginais(UUID idDocumento, UUID idDocumentoAssinatura, UUID idCliente) {
        UUID idClienteParametro;
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = sessaoJwt;
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            if (idDocumentoAssinatura != null) {
                DocumentoAssinaturaModel docAssinatura = new DocumentoDAO(conexao).buscarDocumentoAssinaturaPorIdDocumentoAssinatura(idDocumentoAssinatura);
                return new AnexoModificacoesControlador(usuarioConexao).obterBytesAnexoAssinado(docAssinatura, parametro.getDiretorioArquivo());
            } else {
                DocumentoModel doc = new DocumentoDAO(conexao).buscarDocumentoPorIdDocumento(idDocumento);
                return Base64.getDecoder().decode(doc.getAnexo(parametro.getDiretorioArquivo()).split(",")[1]);
            }
        }
    }

    /**
     * Document counterpart of obterAnexo. With a document signature id, it uses the signed bytes
     * and the live, dated signers with CPF or CNPJ. Without one, it uses the stored document and a
     * null signer list. Modifications are inserted only at PAdES level N, and there is no
     * pagination.
     */
    public byte[] obterDocModificado(UUID idDocumento, UUID idDocumentoAssinatura, UUID idCliente) {
        UUID idClienteParametro;
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = sessaoJwt;
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            String url = obterLinkConsultaAnexoAssinado(idClienteParametro);
            byte[] byteAnexo = null;
            ModificacoesAnexoVO modificacoesVO = new ModificacoesAnexoVO();
            // The PAdES level comes from the document in whichever branch runs, and decides
            // stamping at the end.
            NivelPAdES nivelPades;
            if (idDocumentoAssinatura != null){
                DocumentoAssinaturaModel docAssinatura = new DocumentoDAO(conexao).buscarDocumentoAssinaturaPorIdDocumentoAssinatura(idDocumentoAssinatura);
                byteAnexo = new AnexoModificacoesControlador(usuarioConexao).obterBytesAnexoAssinado(docAssinatura, parametro.getDiretorioArquivo());
                String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(docAssinatura.getDocumento().getIdUsuarioCriador());
                nivelPades = docAssinatura.getDocumento().getNivelPades();
                // Signers with an exclusion date are dropped here, and those without a signature
                // date in the next filter.
                List<DocumentoAssinaturaModel> assinaturasGerais = docAssinatura.getDocumento().getAssinantes().stream().filter(ass -> ass.getDataExclusao() == null).toList();
                List<AssinaturaVO> assinaturasVO = assinaturasGerais.stream()
                        .filter(ass -> ass.getDataAssinatura() != null)
                        .map(ass -> {
                            AssinaturaVO assinaturaVO = new AssinaturaVO(ass);
                            String cpfAssinador = "";
                            // One extra connection is opened per signer to find the person record.
                            try (Conexao conexao1 = new Conexao(usuarioConexao, true)){
                                PessoaDAO pessoaDao = new PessoaDAO(conexao1);
                                PessoaScpModel pessoaScpModel = pessoaDao.buscarPessoaScpPorCodPessoa(ass.getPessoa().getCodigo());
                                if (pessoaScpModel != null){
                                    // CPF for a natural person, CNPJ for a legal entity, null
                                    // otherwise. It is applied only when the person record exists,
                                    // so an unknown person leaves the VO's CPF untouched.
                                    cpfAssinador = TipoPessoa.FISICA.equals(pessoaScpModel.getTipoPessoa())
                                            ? pessoaScpModel.getPessoaFisica().getCpf()
                                            : TipoPessoa.JURIDICA.equals(pessoaScpModel.getTipoPessoa())
                                            ? pessoaScpModel.getPessoaJuridica().getCnpj()
                                            : null;
                                    assinaturaVO.setCpfAssinador(cpfAssinador);
                                }
                            }
                            return assinaturaVO;
                        })
                        .toList();
                AutenticidadeAnexoVO autenticidadeVO = new AutenticidadeAnexoVO(docAssinatura.getIdDocumentoAssinatura(), nomeUsuarioCriador, docAssinatura.getDocumento().getDataCriacao(), assinaturasVO, url);
                modificacoesVO.setAutenticidade(autenticidadeVO);
            } else{
                DocumentoModel doc = new DocumentoDAO(conexao).buscarDocumentoPorIdDocumento(idDocumento);
                nivelPades = doc.getNivelPades();
                byteAnexo = Base64.getDecoder().decode(doc.getAnexo(parametro.getDiretorioArquivo()).split(",")[1]);
                String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(doc.getIdUsuarioCriador());
                // Unsigned documents get a null signer list, not an empty one, with the document
                // id as code.
                AutenticidadeAnexoVO autenticidadeVO = new AutenticidadeAnexoVO(doc.getIdDocumento(), nomeUsuarioCriador, doc.getDataCriacao(), null, url);
                modificacoesVO.setAutenticidade(autenticidadeVO);
            }
            modificacoesVO.setAnexo(byteAnexo);
            // At other levels the unmodified bytes are returned.
            byte[] anexoModificado = NivelPAdES.N.equals(nivelPades)
                    ? br.com.seltebex.tramitacaoprocesso.controller.PDFUtil.inserirModificacoesAnexo(modificacoesVO)
                    : byteAnexo;
            return anexoModificado;
        }
    }

    /**
     * Reads the client's external links as JSON and returns the "link" of the first
     * "acessoExterno" entry whose "nome" is "consultaanexoassinado". For example,
     * [{"nome":"x","link":"a"},{"nome":"consultaanexoassinado","link":"b"}] gives "b". It returns
     * null when no entry matches. The JSON must be an object holding an "acessoExterno" array.
     */
    public String obterLinkConsultaAnexoAssinado(UUID idCliente) {
        String urls = new ContaControlador().obterLinksAcessoExternoEProcesso(idCliente);

        JsonElement jsonLinksAcessoExterno = new JsonParser().parse(urls);
        JsonArray arrayLinksAcessoExterno = jsonLinksAcessoExterno.getAsJsonObject().get("acessoExterno").getAsJsonArray();
        String linkEncontrado = null;

        for (JsonElement elemento : arrayLinksAcessoExterno) {
            JsonObject objeto = elemento.getAsJsonObject();
            // Entries without "nome" are skipped. The loop stops at the first match, so later
            // matches are ignored.
            if (objeto.has("nome") && "consultaanexoassinado".equals(objeto.get("nome").getAsString())) {
                linkEncontrado = objeto.get("link").getAsString();
                break;
            }
        }

        return linkEncontrado;
    }

    /**
     * Returns stored content with no stamping: the given signature's attachment, or the attachment
     * itself when no signature id is given. In the signature case, the code comes from the
     * attachment's own occurrence.
     */
    public AnexoVO buscarAnexoOriginal(UUID idProcessoAnexo, UUID idProcessoAnexoAssinatura, UUID idCliente) {
        UUID idClienteParametro;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        AnexoVO retorno;
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            // A signature id takes precedence, and idProcessoAnexo is then not read.
            if (idProcessoAnexoAssinatura != null) {
                ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(idProcessoAnexoAssinatura);
                retorno = new AnexoVO(assinatura.getAnexo(), assinatura, parametro.getDiretorioArquivo(), assinatura.getAnexo().getProcessoOcorrencia().getCodigo(), null);
            } else {
                ProcessoAnexoModel anexo = processoDAO.buscarProcessoAnexoPorIdProcessoAnexo(idProcessoAnexo);
                retorno = new AnexoVO(anexo, null, parametro.getDiretorioArquivo(), anexo.getProcessoOcorrencia().getCodigo(), null);
            }
        }
        return retorno;
    }

    /**
     * Returns the unsigned content for a process or document signature id. The id is tried first
     * as a process attachment signature; otherwise it is read as a document signature, which must
     * exist.
     */
    public AnexoVO buscarArquivoOriginal(UUID idArquivo, UUID idCliente) {
        UUID idClienteParametro;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        AnexoVO retorno = new AnexoVO();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroModel parametro =
                    new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(idArquivo);
            if (assinatura != null) {
                retorno.setId(assinatura.getAnexo().getIdProcessoAnexo());
                retorno.setNome(assinatura.getAnexo().getNome());
                // The process branch copies the attachment's stored content, not the signed one.
                retorno.setAnexo(new String(assinatura.getAnexo().getAnexo(parametro.getDiretorioArquivo())));
            } else {
                DocumentoAssinaturaModel docAssinatura = new DocumentoDAO(conexao).buscarDocumentoAssinaturaPorIdDocumentoAssinatura(idArquivo);
                retorno.setId(docAssinatura.getDocumento().getIdDocumento());
                retorno.setNome(docAssinatura.getDocumento().getNome());
                // The document branch uses the document's original content.
                retorno.setAnexo(new String(docAssinatura.getDocumento().getAnexoOriginal(parametro.getDiretorioArquivo())));
            }
        }
        return retorno;
    }

    /**
     * Loads several attachments through buscarAnexo and then sends a success notice to the
     * connection user. Signature ids are mapped to their attachment, so each yields that
     * attachment's latest live signature, not necessarily the one named. idsAnexo must be
     * non-null; idsAssinatura may be null.
     */
    public List<AnexoVO> buscarBase64Anexos(List<String> idsAnexo, List<String> idsAssinatura, SimpMessagingTemplate simpMessagingTemplate, UUID idCliente) {
        AvisoFormulario formulario = new AvisoFormulario();
        if (idCliente == null) {
            new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        List<AnexoVO> retorno = new ArrayList<>();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            // Each id is loaded with its own connection. A failed load adds null to the list, and
            // a malformed id makes UUID.fromString throw.
            idsAnexo.stream().forEach(id -> retorno.add(buscarAnexo(UUID.fromString(id), null, idCliente)));
            if (idsAssinatura != null) {
                idsAssinatura.stream().forEach(id -> {
                    // The signature is read only to find its attachment. A missing signature
                    // throws here.
                    ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(UUID.fromString(id));
                    retorno.add(buscarAnexo(assinatura.getAnexo().getIdProcessoAnexo(), null, idCliente));
                });
            }
            // The notice goes out after all loads, to the id of the connection user, which is the
            // integration user for client calls.
            AvisoVO aviso = montarAvisoCompatctarAnexo("Arquivos compactados com sucesso", TipoAviso.SUCESSO);
            formulario.setAviso(aviso);
            new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario,
                    simpMessagingTemplate);
        }
        return retorno;
    }

    /**
     * Zips attachments straight into the HTTP response. Plain attachment ids give stored content
     * and signature ids give signed content, each keyed as "codigo-nome". A later item with the
     * same key replaces an earlier one. Any failure becomes an error notice instead of an
     * exception.
     */
    public void compactarBase64Anexos(CompactarAnexoVO compactarAnexo, UUID idCliente,
                                      SimpMessagingTemplate simpMessagingTemplate, HttpServletResponse response) {
        log.info(" INÍCIO compactarBase64Anexos ");
        AvisoFormulario formulario = new AvisoFormulario();
        UUID idClienteParametro;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        // This hash map does not keep insertion order, so the order of zip entries is not the
        // order of the requested ids.
        Map<String, String> anexosParaCompactar = new HashedMap<>();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            try {
                ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                compactarAnexo.getIdsAnexo().stream().forEach(id -> {
                    ProcessoAnexoModel anexo = processoDAO.buscarProcessoAnexoPorIdProcessoAnexo(id);
                    anexosParaCompactar.put(anexo.getCodigo() + "-" + anexo.getNome()
                            , new String(anexo.getAnexo(parametro.getDiretorioArquivo())));
                });
                if (compactarAnexo.getIdsAssinatura() != null) {
                    compactarAnexo.getIdsAssinatura().stream().forEach(id -> {
                        ProcessoAnexoAssinaturaModel assinatura =
                                processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(id);
                        anexosParaCompactar.put(assinatura.getAnexo().getCodigo()
                                + "-" + assinatura.getAnexo().getNome(), new String(assinatura.getAnexoAssinado(parametro.getDiretorioArquivo())));
                    });
                }
                // The zip is written to the response before the success notice is sent.
                PDFUtil.zipBase64Files(anexosParaCompactar, compactarAnexo.getDescricao(), response);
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
     * Builds the notice used by the download methods, with the fixed title "Anexos" and
     * visualizacaoExtra enabled.
     */
    private AvisoVO montarAvisoCompatctarAnexo(String conteudo, TipoAviso tipoAviso) {
        AvisoVO avisoVo = new AvisoVO();
        avisoVo.setTitulo("Anexos");
        avisoVo.setConteudo(conteudo);
        avisoVo.setTipoAviso(tipoAviso);
        avisoVo.setVisualizacaoExtra(true);
        return avisoVo;
    }

    /**
     * Sets the pagination flag of each attachment in one transaction, so either all updates are
     * saved or none are. For example, if the second of three ids is not found, setPaginado throws,
     * the rollback undoes the first update, and the error goes into the returned messages.
     */
    public EsMensagens alterarPaginacaoAnexo(List<AnexoOcorrenciaVO> anexos) {
        ProcessoDAO processoDao;
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            conexao.beginTransaction();
            try {
                processoDao = new ProcessoDAO(conexao);
                for (AnexoOcorrenciaVO anexoVo : anexos) {
                    ProcessoAnexoModel anexo = processoDao.buscarProcessoAnexoPorIdProcessoAnexo(anexoVo.getId());
                    anexo.setPaginado(anexoVo.getPaginar());
                    anexo = processoDao.gravar(anexo);
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucesso("Paginação realizada com sucesso!");
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }

    /**
     * Finds a process by authentication code within the PROCESSO client. It returns an empty VO
     * when nothing matches and null when the lookup throws.
     */
    public FichaAutenticacaoVO buscarDadosAutenticacaoFicha(String codigoFicha, UUID idCliente) {
        UUID idClienteProcesso;
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
            usuarioConexao = sessaoJwt;
        } else {
            idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        FichaAutenticacaoVO retorno = new FichaAutenticacaoVO();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            conexao.beginTransaction();
            try {
                ProcessoDAO processoDao = new ProcessoDAO(conexao);
                ProcessoModel processo = processoDao.buscarProcessoPorCodigoAutenticacao(codigoFicha, idClienteProcesso);
                if (processo != null) {
                    retorno = new FichaAutenticacaoVO(processo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return retorno;
    }

    /**
     * Lets the resolver interface work without a session: with a null session, the integration
     * user is reported.
     */
    @Override
    public UsuarioLogado getUsuarioConexao() {
        return sessaoJwt != null ? sessaoJwt: UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    /**
     * Same flow as buscarBase64Anexos, fed by the form's id lists. It loads each attachment with
     * buscarAnexo, maps signature ids to their attachment, then sends the success notice.
     */
    public List<AnexoVO> buscarAnexosRefatorado(FormularioAnexoAssinaturaVO formulario,
                                                SimpMessagingTemplate simpMessagingTemplate, UUID idCliente) {
        AvisoFormulario avisoFormulario = new AvisoFormulario();
        if (idCliente == null) {
            new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        List<AnexoVO> retorno = new ArrayList<>();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            formulario.getIdsAnexos().stream().forEach(id -> retorno.add(buscarAnexo(UUID.fromString(id), null, idCliente)));
            if (formulario.getIdsAssinaturas() != null) {
                formulario.getIdsAssinaturas().stream().forEach(id -> {
                    ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(UUID.fromString(id));
                    retorno.add(buscarAnexo(assinatura.getAnexo().getIdProcessoAnexo(), null, idCliente));
                });
            }
            AvisoVO aviso = montarAvisoCompatctarAnexo("Arquivos compactados com sucesso", TipoAviso.SUCESSO);
            avisoFormulario.setAviso(aviso);
            new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), avisoFormulario,
                    simpMessagingTemplate);
        }
        return retorno;
    }

    /**
     * Like buscarAnexo, but PDF bytes go into arquivo instead of being re-encoded into anexo. On
     * failure it returns whatever was built so far: null if the error came before the VO, or a VO
     * without modified bytes if stamping failed.
     */
    public AnexoVO buscarAnexoComoArquivo(UUID idProcessoAnexo, UUID idCliente) {
        UsuarioLogado usuarioConexao;
        UUID idClienteParametro;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }
        AnexoVO retorno = null;
        try {
            try (Conexao conexao = new Conexao(usuarioConexao)) {
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                ProcessoAnexoModel anexo = processoDAO.buscarProcessoAnexoPorIdProcessoAnexo(idProcessoAnexo);
                List<ProcessoAnexoAssinaturaModel> assinaturas = processoDAO.buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(anexo.getIdProcessoAnexo());
                // Same choice as buscarAnexo: the highest codigo among signatures with no
                // exclusion date.
                ProcessoAnexoAssinaturaModel ultimaAssinatura = assinaturas.stream()
                        .filter(assinatura -> assinatura.getDataExclusao() == null)
                        .max(Comparator.comparing(ProcessoAnexoAssinaturaModel::getCodigo))
                        .orElse(null);
                ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                if (ultimaAssinatura != null) {
                    ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(ultimaAssinatura.getIdProcessoAnexoAssinatura());
                    retorno = new AnexoVO(assinatura.getAnexo(), assinatura, parametro.getDiretorioArquivo(), assinatura.getProcessoOcorrencia().getCodigo(), null);
                    if (assinatura.getAnexo().getMime().contains("pdf")) {
                        // Processamento para PDF
                        byte[] anexoModificado = obterAnexoModificado(idProcessoAnexo, ultimaAssinatura.getIdProcessoAnexoAssinatura(), idCliente);

                        // Raw modified bytes, ready to be written into a zip entry.
                        retorno.setArquivo(anexoModificado);

                    }
                } else {
                    retorno = new AnexoVO(anexo, null, parametro.getDiretorioArquivo(), anexo.getProcessoOcorrencia().getCodigo(), null);
                    if (anexo.getMime().contains("pdf")) {
                        // Processamento para PDF
                        byte[] anexoModificado = obterAnexoModificado(idProcessoAnexo, null, idCliente);
                        retorno.setArquivo(anexoModificado);
                    }
                }
            }
            return retorno;
        } catch (Exception e) {
            log.error("Nao foi possivel carregar o arquivo do anexo {}.", idProcessoAnexo, e);
            return retorno;
        }
    }

    /**
     * Builds the zip in memory, one entry "codigo-nome" per VO holding its arquivo bytes. Two
     * equal names would make ZipOutputStream throw, which is why the caller drops duplicates
     * first. Each VO needs a non-null codigo and arquivo.
     */
    private byte[] compactarPdfComoZip(List<AnexoVO> listAnexosVo) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(baos)) {
            for (AnexoVO anexoVo : listAnexosVo) {
                ZipEntry zipEntry = new ZipEntry(anexoVo.getCodigo().toString().concat("-").concat(anexoVo.getNome()));
                zos.putNextEntry(zipEntry);
                zos.write(anexoVo.getArquivo());
                zos.closeEntry();
            }
        }
        return baos.toByteArray();
    }

    /**
     * Zips the latest modified PDFs of the requested items. An item with assinatura N is read as
     * an attachment id; any other item is a signature id mapped to its attachment. Items that fail
     * or carry no bytes are skipped with a warning. The success notice is sent before zipping, and
     * the zip is returned, or null if writing it fails.
     */
    public byte[] buscarAnexosCompactados(FormularioAnexoAssinaturaVO formulario,
                                          SimpMessagingTemplate simpMessagingTemplate, UUID idCliente) {
        AvisoFormulario avisoFormulario = new AvisoFormulario();
        byte[] arquivosCompactados = null;
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }
        List<AnexoVO> retorno = new ArrayList<>();
        Set<String> nomesArquivos = new HashSet<>();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            AnexoVO anexoVo = null;
            for (AnexoAssinaturaDowloadVO anexoAssinatura : formulario.getIds()) {
                // The assinatura flag is compared with equals, so it must be non-null for every
                // item.
                if (anexoAssinatura.getAssinatura().equals(SimNao.N)) {
                    anexoVo = buscarAnexoComoArquivo(UUID.fromString(anexoAssinatura.getId()), idCliente);
                } else {
                    ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(UUID.fromString(anexoAssinatura.getId()));
                    anexoVo = buscarAnexoComoArquivo(assinatura.getAnexo().getIdProcessoAnexo(), idCliente);
                }
                // buscarAnexoComoArquivo may return null or a VO without bytes. Both are skipped,
                // so the zip holds only what loaded.
                if (anexoVo == null || anexoVo.getArquivo() == null) {
                    log.warn("Anexo {} nao pode ser obtido e nao sera incluido no arquivo compactado.", anexoAssinatura.getId());
                    continue;
                }
                String nomeEntrada = anexoVo.getCodigo() + "-" + anexoVo.getNome();
                // The first VO with a given entry name wins. For example, requesting an attachment
                // and one of its signatures loads the same file twice but adds it once.
                if (!nomesArquivos.contains(nomeEntrada)) {
                    retorno.add(anexoVo);
                    nomesArquivos.add(nomeEntrada);
                }
                anexoVo = null;
            }

            AvisoVO aviso = montarAvisoCompatctarAnexo("Arquivos compactados com sucesso", TipoAviso.SUCESSO);
            avisoFormulario.setAviso(aviso);
            new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), avisoFormulario,
                    simpMessagingTemplate);
        }

        // Zipping runs after the connection is closed. An IOException is printed and the method
        // returns null.
        try {
            arquivosCompactados = compactarPdfComoZip(retorno);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arquivosCompactados;
    }

    /**
     * Returns the substitution history of an attachment as VOs. When the session has no user, both
     * the connection user and the PROCESSO client id stay null and are handed on that way.
     */
    public List<SubstituicaoAnexoHistoricoVO> buscarHistoricoSubstituicoes(UUID idProcesso, UUID idAnexo, Boolean acessoExterno) {
        UsuarioLogado usuarioConexao = null;
        if (sessaoJwt.getIdUsuario() != null){
            usuarioConexao = sessaoJwt;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            SubstituicaoAnexoHistoricoDAO substituicaoAnexoHistoricoDAO = new SubstituicaoAnexoHistoricoDAO(conexao);
            UUID idClienteProcesso = null;
            if (sessaoJwt.getIdUsuario() != null){
                idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
            }
            List<SubstituicaoAnexoHistoricoModel> historicoList = substituicaoAnexoHistoricoDAO.buscarHistoricoAnexo(idProcesso, idClienteProcesso, idAnexo, acessoExterno);

            List<SubstituicaoAnexoHistoricoVO> substituicaoAnexoHistoricoList = historicoList.stream()
                    .map(SubstituicaoAnexoHistoricoVO::new)
                    .toList();

            return substituicaoAnexoHistoricoList;
        }
    }

    /**
     * Tells whether the attachment has substitution history, under the session's PROCESSO client
     * when the session has a user. The listing calls it once per attachment, and each call opens
     * its own connection.
     */
    public Boolean possuiHistoricoSubstituicoes(UUID idProcesso, UUID idAnexo) {
        UUID idClienteProcesso = null;
        UsuarioLogado usuarioConexao = null;
        if (sessaoJwt.getIdUsuario() != null){
            usuarioConexao = sessaoJwt;
            idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        }
        try (Conexao conexao = new Conexao(usuarioConexao)){
            SubstituicaoAnexoHistoricoDAO substituicaoAnexoHistoricoDAO = new SubstituicaoAnexoHistoricoDAO(conexao);
            return substituicaoAnexoHistoricoDAO.possuiHistoricoAnexo(idProcesso, idClienteProcesso, idAnexo);
        }
    }

    /**
     * Switches an attachment's web visibility through the DAO and returns its result. Any
     * exception, connection opening included, is printed and gives false.
     */
    public Boolean atualizarStatusAnexoWeb(UUID idProcesso, UUID idAnexo, Boolean visualizaWeb) {
        UsuarioLogado usuarioConexao = null;
        if (sessaoJwt.getIdUsuario() != null){
            usuarioConexao = sessaoJwt;
        }
        try (Conexao conexao = new Conexao(usuarioConexao)){
            return new ProcessoDAO(conexao).atualizarVisualizaWeb(idProcesso, idAnexo,  visualizaWeb);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads one substitution history entry with its signatures and reads its file from the
     * client's file directory. When the file exists and there are signatures, it also stamps the
     * authenticity text. Any exception is wrapped in a RuntimeException.
     */
    public SubstituicaoAnexoHistoricoVO buscarAnexoHistorico(UUID idProcessoAnexoHistorico) {
        UsuarioLogado usuarioConexao = sessaoJwt;
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        SubstituicaoAnexoHistoricoVO retorno;
        try {
            try (Conexao conexao = new Conexao(usuarioConexao)) {
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                SubstituicaoAnexoHistoricoDAO historicoDAO = new SubstituicaoAnexoHistoricoDAO(conexao);
                ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                // Buscar dados do histórico
                SubstituicaoAnexoHistoricoModel anexoHistorico = processoDAO.buscarAnexoHistorico(idProcessoAnexoHistorico);
                retorno = new SubstituicaoAnexoHistoricoVO(anexoHistorico);

                // Buscar assinaturas do histórico
                List<SubstituicaoAnexoHistoricoAssinaturaModel> assinaturas = historicoDAO.buscarAssinaturasPorIdProcessoAnexoHistorico(idProcessoAnexoHistorico);

                // Converter assinaturas para VOs, incluindo CPF
                ContaControlador contaControlador = new ContaControlador();
                List<AssinaturaVO> assinaturasVO = new ArrayList<>();
                if (assinaturas != null && !assinaturas.isEmpty()) {
                    for (SubstituicaoAnexoHistoricoAssinaturaModel ass : assinaturas) {
                        // A CPF is looked up only for signatures that record a creator. Others get
                        // null.
                        String cpf = (ass.getIdUsuarioCriador() != null) ? 
                            contaControlador.obterCpfPorIdUsuario(ass.getIdUsuarioCriador()) : null;
                        assinaturasVO.add(AssinaturaVO.fromHistorico(ass, cpf));
                    }
                }

                // Buscar arquivo do disco
                java.nio.file.Path arquivoPath = java.nio.file.Paths.get(parametro.getDiretorioArquivo(), anexoHistorico.getNomeArquivo());
                // A missing file is not an error: the VO is returned without anexo or
                // anexoAssinado.
                if (java.nio.file.Files.exists(arquivoPath)) {
                    byte[] pdfOriginal = java.nio.file.Files.readAllBytes(arquivoPath);
                    // The value is the stored mime text, a comma, then the Base64 of the file.
                    retorno.setAnexo(anexoHistorico.getMime() + "," + java.util.Base64.getEncoder().encodeToString(pdfOriginal));

                    // Gerar PDF assinado com o texto de autenticidade
                    if (!assinaturasVO.isEmpty()) {
                        // The first signature in the DAO's order supplies both the creator name
                        // and the creation date for the authenticity block.
                        String nomeUsuarioCriador = assinaturasVO.get(0).getNomeAssinador();
                        java.sql.Timestamp dataCriacao = assinaturas.get(0).getDataCriacao();
                        
                        // Buscar URL de consulta de autenticidade (usa idClienteParametro, não idCliente)
                        String urlConsulta = this.obterLinkConsultaAnexoAssinado(idClienteParametro);
                        
                        // Criar VO de autenticidade
                        AutenticidadeAnexoVO autenticidadeVO = new AutenticidadeAnexoVO(
                            idProcessoAnexoHistorico,
                            nomeUsuarioCriador,
                            dataCriacao,
                            assinaturasVO,
                            urlConsulta
                        );
                        
                        // Inserir autenticidade no PDF
                        byte[] pdfAssinado = br.com.seltebex.tramitacaoprocesso.controller.PDFUtil.inserirAutenticidadeDocumento(
                            pdfOriginal,
                            autenticidadeVO.getTextoAutenticidade()
                        );
                        
                        // Stamping happens only with at least one signature. Without one, only the
                        // unstamped content is set.
                        retorno.setAnexoAssinado(anexoHistorico.getMime() + "," + java.util.Base64.getEncoder().encodeToString(pdfAssinado));
                    }
                }
            }
            return retorno;
        } catch (Exception e) {
            throw new RuntimeException("Erro ao buscar anexo histórico", e);
        }
    }

    /**
     * Exposes the session held by this instance. It may be null when the no-args constructor was
     * used.
     */
    @Override
    public TramitacaoProcessoSessaoJwt getSessaoJwt() {
        return sessaoJwt;
    }
}
