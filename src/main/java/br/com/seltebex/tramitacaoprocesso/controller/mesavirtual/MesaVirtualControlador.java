/*
 * Serves a virtual desk in which drawers hold folders and folders hold documents or processes: it
 * lists drawers with per-folder counts, creates, renames and deletes drawers and folders, moves
 * documents and processes between folders, and lists the user's procedure locals. Each public call
 * opens its own Conexao from the session JWT and resolves the client id of each shared table it
 * touches through ComumControlador. Before any write, the affected drawer or folder is reloaded
 * and its client id compared with the session's. Writes run between beginTransaction and
 * commitTransaction, with rollback in the catch, and outcomes come back as EsMensagens rather than
 * exceptions. Share cancellation runs on a background thread, web-plan session calls go to
 * SessaoWebPlano, and one entry point counts documents pending signature without a user session.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuarioHardcode;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoParamsVO;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoListagemVO;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.SessaoWebPlano;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.SessaoWebPlanoFormulario;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.DocumentoCompartilhadoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.DocumentoCompartilhadoModel;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.ResolvedorAcessoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualDAO;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualGavetaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoRegistro;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.SimpMessagingTemplate;

/**
 * Each instance is bound to one session JWT and creates its helper controllers and DAOs afresh
 * inside each call, so it keeps no state between requests beyond that session.
 */
public class MesaVirtualControlador {

    private static final Logger log = LoggerFactory.getLogger(MesaVirtualControlador.class);
    /**
     * Supplies the per-table client ids, the database connections, the user id used as drawer
     * owner, and the CPF used to look up the caller's person record.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public MesaVirtualControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

            /**
             * Passes a null locals list, so the delegated method goes down its "no local given"
             * branch: non-administrators are limited to the locals where they are responsible or
             * substitute, and administrators get no local restriction.
             */
            public MesaVirtualGavetaListagemPaginadaFormulario listarGavetasParticularesPaginado(HttpServletRequest request ,Integer skip,
                                                                                                                    Integer take,

                                                                                                                    String orderBy,
                                                                                                                    String filter) {


                return listarGavetasDocumentoPaginado(null,request, skip, take, orderBy, filter);
            }

        /**
         * Pages document drawers for the given locals and fills each drawer with its folders and
         * per-folder document counts. Control flow: defaults and page number, client ids and role,
         * then on one connection the parameter row, optional restriction of locals, the drawer
         * page, and a folder query plus count query per drawer.
         */
        public MesaVirtualGavetaListagemPaginadaFormulario listarGavetasDocumentoPaginado(List<UUID> idsLocalTramitacao, HttpServletRequest request ,Integer skip,
                                                                         Integer take,
                                                                         String orderBy,
                                                                         String filter) {

        MesaVirtualGavetaListagemPaginadaFormulario formularioListagem = new MesaVirtualGavetaListagemPaginadaFormulario();
        // Pages start at 1, and skip is turned into a page number by integer division: skip 40,
        // take 20 gives page 3, and skip 30, take 20 gives 30/20 = 1, plus 1, so page 2. A null or
        // zero skip stays on page 1.
        Integer numeroPaginaAtual = 1;

        // A missing page size falls back to the system-wide row count, so the division below never
        // sees a null take.
        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }

        if (skip != null && skip > 0) {
            numeroPaginaAtual = (skip / take) + 1;
        }

        EsMensagens esMensagens = new EsMensagens();
        // Each shared table can be assigned to a different client, so the drawer, local and
        // parameter tables each get their own client id instead of reusing one.
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        // The role is resolved from the request before the connection opens, and it decides both
        // the local restriction and the access flag set on the form below.
        NivelDeAutoridadePapel papelUsuario =
                new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            // The parameter row feeds two decisions: whether substitutes may reach the desk, and
            // the access flag on the returned form.
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

            //
            // Sem local informado, restringe aos locais em que o usuário é responsável ou suplente
            //
            if (idsLocalTramitacao == null || idsLocalTramitacao.isEmpty()) {

                // Administrators skip the restriction, so for them the possibly null or empty
                // locals list reaches the DAO unchanged.
                if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {

                    PessoaScpModel pessoaScp = new ComumControlador().getPessoaScpPorCpf(sessaoJwt.getCpf(), sessaoJwt);

                    // The DAO receives the negation of the parameter's substitute-access flag.
                    // When substitutes are allowed it gets false, and when they are not it gets
                    // true.
                    idsLocalTramitacao = new LocalTramitacaoDAO(conexao).
                            listarIdLocalTramitacaoQueUsuarioEResponsavelOuSuplente(idClienteLocalTramitacao,
                                    pessoaScp.getCodPessoa(), !parametro.getPermiteAcessoSuplenteMesaVirtual());

                    // A user with no qualifying local gets an empty form with no error message.
                    // The access flag is also left unset, because this return comes before it is
                    // assigned.
                    if (idsLocalTramitacao.isEmpty()) {
                        return formularioListagem;
                    }
                }
            }

            // True when the client's parameters allow substitute access or the caller is an
            // administrator. Example: parameter false and role USUARIO gives false, while
            // parameter false and role administrator gives true.
            formularioListagem.setPermiteAcessoSuplenteOuUsuarioAdministrador(
                    parametro.getPermiteAcessoSuplenteMesaVirtual() || NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario));

            // A single DAO on the same connection serves both the drawer page and every folder
            // query in the loop.
            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
            Pagina<MesaVirtualGavetaModel> mesaVirtualGavetaList =
                    mesaVirtualDAO.listarGavetaDocumentoPorIdClienteEIdLocalPaginado(
                            idClienteMesaVirtual,  idsLocalTramitacao ,
                            numeroPaginaAtual, take, orderBy, filter);


            // For each drawer on the page this issues one folder query and then one count query
            // per folder, so the number of queries grows with drawers times folders.
            mesaVirtualGavetaList.getRegistros().stream().forEach(g -> {
                MesaVirtualGavetaVO mesaVirtualGavetaVO = new MesaVirtualGavetaVO(g);
                mesaVirtualGavetaVO.setPastas(new ArrayList<>());

                List<MesaVirtualPastaModel> mesaVirtualPastaList =
                        mesaVirtualDAO.listarPastaDocumentoPorIdGaveta(g.getIdMesaVirtualGaveta(), filter);

                mesaVirtualPastaList.stream().forEach(p -> {
                    // The count is per folder. A new DocumentoDAO is built for each folder, but
                    // all of them share the call's connection.
                    Integer qtdoRegistros = new DocumentoDAO(conexao).quantidadeDocumentosPorPasta(p.getIdMesaVirtualPasta());
                    MesaVirtualPastaVO mesaVirtualPastaVO = new MesaVirtualPastaVO(p);
                    mesaVirtualPastaVO.setQuantidade(qtdoRegistros);
                    mesaVirtualGavetaVO.getPastas().add(mesaVirtualPastaVO);
                });

                // A drawer's quantity is the sum of its folders' counts, for example folders of 3
                // and 5 documents give 8. A drawer with no folders sums to 0.
                mesaVirtualGavetaVO.setQuantidade(mesaVirtualGavetaVO.getPastas().stream().mapToInt(p -> p.getQuantidade()).sum());
                formularioListagem.getData().add(mesaVirtualGavetaVO);
                // The total comes from the page metadata, not from the size of data, and it is
                // assigned inside the loop. An empty page therefore leaves totalCount at the
                // form's initial value.
                formularioListagem.setTotalCount(mesaVirtualGavetaList.getQuantidadeTotal());
            });
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }

        return formularioListagem;
    }

    /**
     * Lists process drawers. Unlike the document variant it scopes drawers by the session user id
     * instead of by locals, and it asks ProcessoControlador for each folder's process count,
     * passing the request along.
     */
    public MesaVirtualGavetaListagemPaginadaFormulario listarGavetasProcessoPaginado(HttpServletRequest request ,Integer skip,
                                                                                     Integer take,
                                                                       String orderBy,
                                                                       String filter) {

        MesaVirtualGavetaListagemPaginadaFormulario formularioListagem = new MesaVirtualGavetaListagemPaginadaFormulario();
        Integer numeroPaginaAtual = 1;

        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }

        // Uses the same skip-to-page conversion as the document listing: skip 20, take 10 gives
        // page 3.
        if (skip != null && skip > 0) {
            numeroPaginaAtual = (skip / take) + 1;
        }

        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        NivelDeAutoridadePapel papelUsuario =
                new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

            // The access flag is set before any query that could fail, so it is present even when
            // the catch below adds an error.
            formularioListagem.setPermiteAcessoSuplenteOuUsuarioAdministrador(
                    parametro.getPermiteAcessoSuplenteMesaVirtual() || NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario));

            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
            Pagina<MesaVirtualGavetaModel> mesaVirtualGavetaList =
                    mesaVirtualDAO.listarGavetaProcessoPorIdClienteEIdLocalPaginado(
                            idClienteMesaVirtual, sessaoJwt.getIdUsuario(), numeroPaginaAtual, take, orderBy, filter);


            mesaVirtualGavetaList.getRegistros().stream().forEach(g -> {
                MesaVirtualGavetaVO mesaVirtualGavetaVO = new MesaVirtualGavetaVO(g);
                mesaVirtualGavetaVO.setPastas(new ArrayList<>());

                // Uses the general folder query rather than the document-specific one used by the
                // document listing.
                List<MesaVirtualPastaModel> mesaVirtualPastaList =
                        mesaVirtualDAO.listarPastaPorIdGaveta(g.getIdMesaVirtualGaveta(), filter);

                mesaVirtualPastaList.stream().forEach(p -> {
                    // A new ProcessoControlador is built for each folder, and the request is
                    // passed so that controller can apply its own checks to the count.
                    Integer qtdoRegistros = new ProcessoControlador(sessaoJwt).buscarQuantidadeProcessosPorPasta(p.getIdMesaVirtualPasta(),request);
                    MesaVirtualPastaVO mesaVirtualPastaVO = new MesaVirtualPastaVO(p);
                    mesaVirtualPastaVO.setQuantidade(qtdoRegistros);
                    mesaVirtualGavetaVO.getPastas().add(mesaVirtualPastaVO);
                });

                // The drawer total is the sum of the folder process counts, as in the document
                // listing.
                mesaVirtualGavetaVO.setQuantidade(mesaVirtualGavetaVO.getPastas().stream().mapToInt(p -> p.getQuantidade()).sum());
                formularioListagem.getData().add(mesaVirtualGavetaVO);
                formularioListagem.setTotalCount(mesaVirtualGavetaList.getQuantidadeTotal());
            });
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }

        return formularioListagem;
    }


        /**
         * Creates a drawer together with its first folder. Validation runs first on a separate
         * connection opened by the validator, and its errors stop the call before any transaction
         * begins.
         */
        public EsMensagens cadastrarGaveta(MesaVirtualGavetaVO mesaVirtualGaveta) {

        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas( sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        MesaVirtualGavetaModel gaveta = new MesaVirtualGavetaModel();

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            esMensagens.adicionar(validarMesaVirtualGaveta(mesaVirtualGaveta, idClienteMesaVirtual));
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);

            // The drawer and its initial folder are written in one transaction, so either both
            // exist afterwards or neither does.
            conexao.beginTransaction();
            try {

                // The drawer is stamped with the session's drawer-table client id, so later
                // ownership checks in the update, delete and folder methods match it.
                gaveta.setIdCliente(idClienteMesaVirtual);
                gaveta.setNome(mesaVirtualGaveta.getNome());
                gaveta.setCor(mesaVirtualGaveta.getCor());
                // A local is linked only when an id is sent. The model carries just the id, which
                // is enough for the DAO to reference it.
                if(mesaVirtualGaveta.getIdLocalTramitacao() != null){
                    LocalTramitacaoModel local = new LocalTramitacaoModel();
                    local.setIdLocalTramitacao(mesaVirtualGaveta.getIdLocalTramitacao());
                    gaveta.setLocalTramitacao(local);
                }
                gaveta.setTipoRegistro(mesaVirtualGaveta.getTipoRegistro());

                // Process drawers and particular drawers are owned by the creating user. Other
                // drawers get no user id and are scoped only by client and local.
                if (TipoRegistro.PROCESSO.equals(mesaVirtualGaveta.getTipoRegistro()) || mesaVirtualGaveta.isParticular()) {
                    gaveta.setIdUsuario(sessaoJwt.getIdUsuario());
                }

                gaveta.setParticular(mesaVirtualGaveta.isParticular());
                // The persisted instance returned by gravar is kept because the initial folder
                // must point at the saved drawer.
                gaveta = mesaVirtualDAO.gravar(gaveta);


                // The initial folder takes its name from nomePastaInicial, which the validator
                // requires for new drawers, and it gets no colour.
                MesaVirtualPastaModel pasta = new MesaVirtualPastaModel();
                pasta.setNome(mesaVirtualGaveta.getNomePastaInicial());
                pasta.setMesaVirtualGaveta(gaveta);
                pasta = mesaVirtualDAO.gravar(pasta);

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
     * Updates name, colour, local and type of an existing drawer. The particular flag is not
     * touched here, and the folders are left as they are.
     */
    public EsMensagens alterarGaveta(UUID idMesaVirtualGaveta, MesaVirtualGavetaVO mesaVirtualGaveta) {
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            // Setting the id before validation makes the validator treat this as an existing
            // drawer. It then skips the initial-folder rule and passes this id to the
            // duplicate-name query.
            mesaVirtualGaveta.setIdMesaVirtualGaveta(idMesaVirtualGaveta);
            esMensagens.adicionar(validarMesaVirtualGaveta(mesaVirtualGaveta, idClienteMesaVirtual));
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
            MesaVirtualGavetaModel gaveta = mesaVirtualDAO.buscarGavetaPorId(idMesaVirtualGaveta);

            // Missing drawers and drawers of another client produce the same not-found message, so
            // nothing is written for an id outside the caller's client.
            if (gaveta == null || !idClienteMesaVirtual.equals(gaveta.getIdCliente())) {
                esMensagens.adicionarNovoErro("Gaveta não encontrada.");
                return esMensagens;
            }

            conexao.beginTransaction();
            try {

                gaveta.setIdCliente(idClienteMesaVirtual);
                gaveta.setNome(mesaVirtualGaveta.getNome());
                gaveta.setCor(mesaVirtualGaveta.getCor());
                // A null local in the request keeps the drawer's current link rather than clearing
                // it.
                if(mesaVirtualGaveta.getIdLocalTramitacao() != null){
                    LocalTramitacaoModel local = new LocalTramitacaoModel();
                    local.setIdLocalTramitacao(mesaVirtualGaveta.getIdLocalTramitacao());
                    gaveta.setLocalTramitacao(local);
                }
                gaveta.setTipoRegistro(mesaVirtualGaveta.getTipoRegistro());

                // Only process drawers are re-stamped with the session user, which can change the
                // owner to whoever edits the drawer.
                if (TipoRegistro.PROCESSO.equals(mesaVirtualGaveta.getTipoRegistro())) {
                    gaveta.setIdUsuario(sessaoJwt.getIdUsuario());
                }

                gaveta = mesaVirtualDAO.gravar(gaveta);

                conexao.commitTransaction();
                // The success message added here is the insertion message, the same one the create
                // path uses.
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
     * Collects every problem instead of stopping at the first. The duplicate-name query still runs
     * when the name is blank, so a single call may return several errors.
     */
    public EsMensagens validarMesaVirtualGaveta(MesaVirtualGavetaVO mesaVirtualGaveta, UUID idClienteMesaVirtual) {
        EsMensagens esMensagens = new EsMensagens();
        if (mesaVirtualGaveta.getNome() == null || mesaVirtualGaveta.getNome().isBlank()) {
            esMensagens.adicionarNovoErro("Nome gaveta é obrigatório.");
        }
        // A missing id means a new drawer, and only new drawers need an initial folder name,
        // because the update path never creates a folder.
        if (mesaVirtualGaveta.getIdMesaVirtualGaveta() == null
                && (mesaVirtualGaveta.getNomePastaInicial() == null || mesaVirtualGaveta.getNomePastaInicial().isBlank())) {
            esMensagens.adicionarNovoErro("Nome pasta inicial é obrigatório.");
        }

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);

            // Process drawers are checked for duplicates within the current user's drawers, while
            // other types pass a null user to the duplicate query.
            UUID idUsuario = TipoRegistro.PROCESSO.equals(mesaVirtualGaveta.getTipoRegistro())
                    ? sessaoJwt.getIdUsuario() : null;

            List<MesaVirtualPastaModel> checkGavetasMesmoNome =
                    mesaVirtualDAO.verificaGavetasMesmoNomeIdEGavetaDiferente(mesaVirtualGaveta.getIdMesaVirtualGaveta(),
                            mesaVirtualGaveta.getNome(), idUsuario, mesaVirtualGaveta.getTipoRegistro(), idClienteMesaVirtual);

            // Any match at all rejects the name. The query receives the drawer's own id, type and
            // client together with the name.
            if (checkGavetasMesmoNome.size() > 0) {
                esMensagens.adicionarNovoErro("Já existe uma Gaveta com essa descrição.");
            }
        }
        return esMensagens;
    }

    /**
     * Deletes a drawer and its folders, but only while none of its folders hold documents.
     */
    public EsMensagens excluirGaveta(UUID idMesaVirtualGaveta) {
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
            MesaVirtualGavetaModel gaveta = mesaVirtualDAO.buscarGavetaPorId(idMesaVirtualGaveta);

            // This comparison is written the other way round from the update path: it calls equals
            // on the drawer's own client id.
            if (gaveta == null || !gaveta.getIdCliente().equals(idClienteMesaVirtual)) {
                esMensagens.adicionarNovoErro("Gaveta não encontrada.");
                return esMensagens;
            }

            // Flattens the documents of every folder and blocks deletion if even one exists.
            // Example: three folders holding 0, 0 and 2 documents block it.
            if (gaveta.getPastas().stream().flatMap(documento -> documento.getDocumentos().stream()).count() > 0L) {
                esMensagens.adicionarNovoErro("A Gaveta está sendo utilizada.");
                return esMensagens;
            }

            try {
                conexao.beginTransaction();
                // Folders are deleted before the drawer inside the same transaction, so a failure
                // partway leaves both in place after the rollback.
                gaveta.getPastas().forEach(pasta -> mesaVirtualDAO.excluirPasta(pasta));
                mesaVirtualDAO.excluirGaveta(gaveta);
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoExclusao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                // Unlike the create and update paths, the exception itself is handed to the
                // messages instead of a generic text.
                esMensagens.adicionarNovoErro(e);
            }
        }

        return esMensagens;
    }

    /**
     * Adds a folder to an existing drawer. The drawer is looked up first because the validator
     * needs its type to scope the duplicate check.
     */
    public EsMensagens cadastrarPasta(MesaVirtualPastaVO mesaVirtualPasta) {
        EsMensagens esMensagens = new EsMensagens();
        MesaVirtualPastaModel pasta = new MesaVirtualPastaModel();
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);

            // The drawer id comes from the request body. An unknown id and an id belonging to
            // another client get the same message.
            MesaVirtualGavetaModel gaveta = mesaVirtualDAO.buscarGavetaPorId(mesaVirtualPasta.getIdMesaVirtualGaveta());
            if (gaveta == null || !idClienteMesaVirtual.equals(gaveta.getIdCliente())) {
                esMensagens.adicionarNovoErro("Gaveta não existe");
                return esMensagens;
            }

            // Validation runs after the ownership check and opens its own connection, so a request
            // for a foreign drawer never reaches the duplicate query.
            esMensagens.adicionar(validarMesaVirtualPasta(mesaVirtualPasta, gaveta.getTipoRegistro()));
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            conexao.beginTransaction();
            try {
                pasta.setNome(mesaVirtualPasta.getNome());
                pasta.setCor(mesaVirtualPasta.getCor());

                // The folder is attached to the loaded drawer model, not to one built from the
                // request id.
                pasta.setMesaVirtualGaveta(gaveta);
                pasta = mesaVirtualDAO.gravar(pasta);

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
     * Renames or recolours a folder, and can also move it to another drawer of the same client,
     * because the drawer given in the request is attached at save time.
     */
    public EsMensagens alterarPasta(UUID idMesaVirtualPasta, MesaVirtualPastaVO mesaVirtualPasta) {
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
            // The id is set before validation so the duplicate-name query receives this folder's
            // own id.
            mesaVirtualPasta.setIdMesaVirtualPasta(idMesaVirtualPasta);
            MesaVirtualGavetaModel gaveta = mesaVirtualDAO.buscarGavetaPorId(mesaVirtualPasta.getIdMesaVirtualGaveta());
            if (gaveta == null || !idClienteMesaVirtual.equals(gaveta.getIdCliente())) {
                esMensagens.adicionarNovoErro("Gaveta não existe");
                return esMensagens;
            }

            esMensagens.adicionar(validarMesaVirtualPasta(mesaVirtualPasta, gaveta.getTipoRegistro()));
            if (esMensagens.contemErro()) {
                return esMensagens;
            }
            MesaVirtualPastaModel pasta;
            pasta = mesaVirtualDAO.buscarPastaPorId(idMesaVirtualPasta);

            // The stored folder must exist and its current drawer must belong to the client. The
            // target drawer was already checked above, so both the old and the new drawer are
            // covered.
            if (pasta == null || pasta.getMesaVirtualGaveta() == null
                    || !idClienteMesaVirtual.equals(pasta.getMesaVirtualGaveta().getIdCliente())) {
                esMensagens.adicionarNovoErro("Pasta não encontrada.");
                return esMensagens;
            }

            conexao.beginTransaction();
            try {
                pasta.setNome(mesaVirtualPasta.getNome());
                pasta.setCor(mesaVirtualPasta.getCor());

                // Reattaches the folder to the drawer named in the request, which is how a folder
                // moves between drawers.
                pasta.setMesaVirtualGaveta(gaveta);
                pasta = mesaVirtualDAO.gravar(pasta);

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
     * Deletes one empty folder. The folder is loaded with its drawer so the client check can go
     * through it.
     */
    public EsMensagens excluirPasta(UUID idMesaVirtualPasta) {
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
            MesaVirtualPastaModel pasta = mesaVirtualDAO.buscarPastaPorId(idMesaVirtualPasta);

            if (pasta == null || !pasta.getMesaVirtualGaveta().getIdCliente().equals(idClienteMesaVirtual)) {
                esMensagens.adicionarNovoErro("Pasta não encontrada.");
                return esMensagens;
            }

            // Only documents are examined. A folder whose document list is non-empty is reported
            // as in use and kept.
            if (!pasta.getDocumentos().isEmpty()) {
                esMensagens.adicionarNovoErro("A pasta está sendo utilizada.");
                return esMensagens;
            }

            try {
                conexao.beginTransaction();
                mesaVirtualDAO.excluirPasta(pasta);
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoExclusao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }

        return esMensagens;
    }

    /**
     * Requires a name and a drawer id, then rejects a name already used by another folder. The
     * drawer type decides whether the duplicate check is scoped to the current user.
     */
    public EsMensagens validarMesaVirtualPasta(MesaVirtualPastaVO mesaVirtualPasta, TipoRegistro tipoRegistro) {
        EsMensagens esMensagens = new EsMensagens();

        if (mesaVirtualPasta.getNome() == null || mesaVirtualPasta.getNome().isBlank()) {
            esMensagens.adicionarNovoErro("Nome da pasta é obrigatório.");
        }
        if (mesaVirtualPasta.getIdMesaVirtualGaveta() == null) {
            esMensagens.adicionarNovoErro("Gaveta é obrigatório.");
        }

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);

            // Mirrors the drawer validator: only process folders pass the session user to the
            // duplicate query.
            UUID idUsuario = TipoRegistro.PROCESSO.equals(tipoRegistro) ? sessaoJwt.getIdUsuario() : null;

            List<MesaVirtualPastaModel> checkPastasMesmoNome =
                    mesaVirtualDAO.verificaPastasMesmoNomeIdEGavetaDiferente(mesaVirtualPasta.getIdMesaVirtualPasta(),
                            mesaVirtualPasta.getIdMesaVirtualGaveta(), mesaVirtualPasta.getNome(), idUsuario);

            if (!checkPastasMesmoNome.isEmpty()) {
                esMensagens.adicionarNovoErro("Já existe uma pasta com essa descrição.");
            }
        }
        return esMensagens;
    }

    /**
     * Moves the listed documents into the folder named by the request's folder id, which here is
     * the destination, inside one transaction.
     */
    public EsMensagens moverDocumentosDePasta(MesaVirtualPastaVO mesaVirtualPastaRequest) {
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.DOCUMENTO);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);

            conexao.beginTransaction();
            try {
                // The destination is loaded inside the transaction, and both it and its drawer's
                // client id must match before any document is touched.
                MesaVirtualPastaModel pastaDestino = new MesaVirtualDAO(conexao).buscarPastaPorId(mesaVirtualPastaRequest.getIdMesaVirtualPasta());
                if (pastaDestino != null && pastaDestino.getMesaVirtualGaveta() != null
                        && idClienteMesaVirtual.equals(pastaDestino.getMesaVirtualGaveta().getIdCliente())) {
                    // Each document is reloaded by id. Documents that are missing or belong to
                    // another client are skipped without a message, while the rest are repointed
                    // and saved.
                    mesaVirtualPastaRequest.getDocumentos().stream().forEach(d -> {
                        DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(d.getIdDocumento());
                        if (documento != null && idClienteDocumento.equals(documento.getIdCliente())) {
                            documento.setMesaVirtualPasta(pastaDestino);
                            documentoDAO.gravar(documento);
                        }
                    });
                } else {

                    // With no valid destination the call returns a warning before anything is
                    // written, and it reports no success.
                    esMensagens.adicionarNovoAviso("Pasta destino não encontrada");
                    return esMensagens;
                }

                // A single commit covers all documents, so a failure on one rolls back the moves
                // already made in this call.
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
     * Returns the procedure locals the caller may pick from, sorted by name. Exceptions are not
     * caught here and reach the caller.
     */
    public LocalTramitacaoFormularioListagem listarLocaisTramitacaoDoUsuario(HttpServletRequest request) {

        LocalTramitacaoFormularioListagem listagem = new LocalTramitacaoFormularioListagem();

        List<LocalTramitacaoModel> locaisTramitacao = new ArrayList<>();

        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);

        NivelDeAutoridadePapel papelUsuario =
                new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
        PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);

        // A missing person record counts as neither supervisor nor inspector, so that user falls
        // under the restricted branch.
        boolean supervisorOuFiscal = pessoa != null && (SimNao.S.equals(pessoa.getSupervisor()) || SimNao.S.equals(pessoa.getFiscal()));

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            // A null list is kept for administrators, supervisors and inspectors, and it is passed
            // as-is to listarLocalTramitacaoPorIds.
            List<UUID> idsLocalTramitacao = null;

            // Only plain users who are neither supervisor nor inspector are limited, and for them
            // the DAO always receives false as its third argument.
            if (NivelDeAutoridadePapel.USUARIO.equals(papelUsuario) && !supervisorOuFiscal) {

                PessoaScpModel pessoaScp = new ComumControlador().getPessoaScpPorCpf(sessaoJwt.getCpf(), sessaoJwt);

                idsLocalTramitacao = new LocalTramitacaoDAO(conexao).
                        listarIdLocalTramitacaoQueUsuarioEResponsavelOuSuplente(idClienteLocalTramitacao,
                                pessoaScp.getCodPessoa(), false);

                // A restricted user with no locals gets an empty listing with no message.
                if (idsLocalTramitacao.isEmpty()) {
                    return listagem;
                }
            }

            LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);
            locaisTramitacao =
                    localTramitacaoDAO.listarLocalTramitacaoPorIds(idClienteLocalTramitacao, idsLocalTramitacao);

            // Sorting is by name in memory, after the DAO returns. The model is then wrapped in
            // listing VOs.
            List<LocalTramitacaoListagemVO> data = locaisTramitacao.stream()
                    .sorted(Comparator.comparing(LocalTramitacaoModel::getNome))
                    .map(l -> new LocalTramitacaoListagemVO(l))
                    .collect(Collectors.toList());

            listagem.setData(data);
            // The total is the size of this unpaged list, so it always equals the number of items
            // returned.
            listagem.setTotalCount(data.size());

            return listagem;
        }

    }

    /**
     * Moves processes into a destination folder. The request's folder id names the source folder,
     * and idMesaVirtualPastaDestino names the destination.
     */
    public EsMensagens moverProcessosDePasta(MesaVirtualPastaVO mesaVirtualPastaRequest) {
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            conexao.beginTransaction();
            try {
                // The destination folder must exist and its drawer must belong to the session
                // client. Otherwise a warning is returned and nothing is written.
                MesaVirtualPastaModel pastaDestino = new MesaVirtualDAO(conexao).buscarPastaPorId(mesaVirtualPastaRequest.getIdMesaVirtualPastaDestino());
                if(pastaDestino != null && pastaDestino.getMesaVirtualGaveta() != null
                        && idClienteMesaVirtual.equals(pastaDestino.getMesaVirtualGaveta().getIdCliente())){
                    mesaVirtualPastaRequest.getProcessos().stream().forEach(p -> {
                        // Looks for the existing link between the process and the source folder,
                        // so a process already on the desk is moved rather than duplicated.
                        MesaVirtualPastaProcessoModel pastaProcesso = new MesaVirtualDAO(conexao)
                                .buscarMesaVirtualPastaProcessoPorIdMesaVirtualPastaEidProcesso(mesaVirtualPastaRequest.getIdMesaVirtualPasta(), p.getId());

                        // When the process has no link in the source folder, a new link is created
                        // for it. The process is then added to the destination instead of moved.
                        if(pastaProcesso == null){
                            pastaProcesso = new MesaVirtualPastaProcessoModel();
                            ProcessoModel processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(p.getId());
                            pastaProcesso.setProcesso(processo);
                        }

                        // Both existing and new links end up pointing at the destination and are
                        // saved on the shared connection.
                        pastaProcesso.setMesaVirtualPasta(pastaDestino);
                        new MesaVirtualDAO(conexao).gravar(pastaProcesso);
                    });
                }else{

                    esMensagens.adicionarNovoAviso("Pasta destino não encontrada");
                    return esMensagens;
                }

                // One commit covers the whole list, so an exception on any process rolls back
                // every move in the call.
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
     * Lists drawers reached through shares, either those shared with the caller or those the
     * caller shared. Each folder gets a count of shared documents and an access type resolved from
     * the drawer's share records.
     */
    public MesaVirtualGavetaListagemPaginadaFormulario listarGavetasCompartilhadasPaginado(boolean compartilhadoComigo, boolean particular, HttpServletRequest request, ParamsPaginacaoVO paramsPaginacaoVO) {

        MesaVirtualGavetaListagemPaginadaFormulario formularioListagem = new MesaVirtualGavetaListagemPaginadaFormulario();

        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).
                                                    verificarNivelAutoridadeUsuario(request);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            formularioListagem.setPermiteAcessoSuplenteOuUsuarioAdministrador(
                    parametro.getPermiteAcessoSuplenteMesaVirtual() || NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario));

            UUID idPessoaCompartilhada = null;
            UUID idUsuarioCompartilhador = null;

            // Exactly one filter is set: the caller's person id when listing what was shared with
            // them, or the caller's user id when listing what they shared.
            if(compartilhadoComigo) {

                PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
                idPessoaCompartilhada = pessoa != null ? pessoa.getId() : null;
            }else{
                idUsuarioCompartilhador = sessaoJwt.getIdUsuario();
            }

            // This only returns early when compartilhadoComigo is true and no person matches the
            // CPF. The access flag has already been set on the form at that point.
            if(idPessoaCompartilhada == null && idUsuarioCompartilhador == null) {
                return formularioListagem;
            }

            MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);

            // Carries the chosen id, the drawer-table client id and the particular flag into the
            // paged drawer query along with the caller's paging parameters.
            DocumentoCompartilhadoParamsVO docCompartilhadosParamsVO = DocumentoCompartilhadoParamsVO.buildDocCompartilhadoParams(idUsuarioCompartilhador, idPessoaCompartilhada, idClienteMesaVirtual, particular);
            Pagina<MesaVirtualGavetaModel> mesaVirtualGavetaList = mesaVirtualDAO.listarGavetaCompartilhadaPaginado(docCompartilhadosParamsVO,paramsPaginacaoVO);

            for (MesaVirtualGavetaModel g : mesaVirtualGavetaList.getRegistros()) {
                MesaVirtualGavetaVO mesaVirtualGavetaVO = new MesaVirtualGavetaVO(g);
                mesaVirtualGavetaVO.setPastas(new ArrayList<>());

                List<MesaVirtualPastaModel> mesaVirtualPastaList =
                        mesaVirtualDAO.listarPastaCompartilhadaPorIdGaveta(g.getIdMesaVirtualGaveta(), idPessoaCompartilhada, idUsuarioCompartilhador);

                // The share records are loaded once per drawer and then filtered per folder in
                // memory, instead of being queried once for each folder.
                List<DocumentoCompartilhadoModel> compartilhamentosDaGaveta =
                        new DocumentoCompartilhadoDAO(conexao).listarCompartilhamentosDeNivelDaGaveta(
                                g.getIdMesaVirtualGaveta(),
                                idPessoaCompartilhada,
                                idUsuarioCompartilhador);

                // One resolver per drawer turns each folder's filtered share records into that
                // folder's access type.
                ResolvedorAcessoDocumento resolvedorAcesso =
                        new ResolvedorAcessoDocumento();

                for (MesaVirtualPastaModel p : mesaVirtualPastaList) {
                    // Counts only documents shared under the same person or user filter, not every
                    // document in the folder.
                    Integer qtdoRegistros =
                            new DocumentoCompartilhadoDAO(conexao).
                                    quantidadeDocumentosCompartilhadoPorPasta(
                                            p.getIdMesaVirtualPasta(),
                                            idPessoaCompartilhada,
                                            idUsuarioCompartilhador);

                    MesaVirtualPastaVO mesaVirtualPastaVO = new MesaVirtualPastaVO(p);
                    mesaVirtualPastaVO.setQuantidade(qtdoRegistros);

                    // filtrarPorPasta narrows the drawer's share records to this folder before the
                    // access type is resolved.
                    mesaVirtualPastaVO.setTipoAcesso(
                            resolvedorAcesso.tipoAcessoDe(
                                    DocumentoCompartilhadoDAO.filtrarPorPasta(
                                            compartilhamentosDaGaveta,
                                            p.getIdMesaVirtualPasta())));

                    mesaVirtualGavetaVO.getPastas().add(mesaVirtualPastaVO);
                }

                // As in the other listings, the drawer quantity is the sum of the folder counts
                // and the total comes from the page metadata.
                mesaVirtualGavetaVO.setQuantidade(mesaVirtualGavetaVO.getPastas().stream().mapToInt(p -> p.getQuantidade()).sum());
                formularioListagem.getData().add(mesaVirtualGavetaVO);
                formularioListagem.setTotalCount(mesaVirtualGavetaList.getQuantidadeTotal());
            }

        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }

        return formularioListagem;
    }

    /**
     * Lists one drawer's folders without a name filter, counts or a client check, wrapping each
     * folder in its own form entry.
     */
    public MesaVirtualPastaFormularioListagem listarPastaPorIdGaveta(UUID idMesaVirtualGaveta) {

        MesaVirtualPastaFormularioListagem formularioListagem = new MesaVirtualPastaFormularioListagem();
        EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            List<MesaVirtualPastaModel> mesaVirtualPastaList =
                    new MesaVirtualDAO(conexao).listarPastaPorIdGaveta(idMesaVirtualGaveta, null);

            mesaVirtualPastaList.stream().forEach(p -> {
                MesaVirtualPastaFormulario mesaVirtualPastaFormulario = new MesaVirtualPastaFormulario();
                MesaVirtualPastaVO mesaVirtualPastaVO = new MesaVirtualPastaVO(p);
                mesaVirtualPastaFormulario.setData(mesaVirtualPastaVO);
                formularioListagem.getRetorno().add(mesaVirtualPastaFormulario);
            });

        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }

        return formularioListagem;
    }

    /**
     * Starts cancelling a share in the background and returns a warning at once. The result of the
     * cancellation is not reflected in the returned messages.
     */
    public EsMensagens cancelarCompartilhamento(CompartilhamentoVO compartilhamento, SimpMessagingTemplate simpMessagingTemplate){
        log.info(" INÍCIO cancelarCompartilhamento ");

        // The client id and the user are captured on the request thread, so the background work
        // does not read the session JWT.
        UUID idClienteMesaVirtual = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        EsMensagens esMensagens = new EsMensagens();
        // The worker runs under a UsuarioHardcode built from the session user id and CPF. The
        // DocumentoCompartilhadoControlador is constructed from that user rather than from the
        // JWT.
        UsuarioLogado usuarioConexao =
                new UsuarioHardcode(sessaoJwt.getIdUsuario().toString(), sessaoJwt.getCpf());


        // The thread is neither joined nor tracked, and exceptions thrown inside it are not caught
        // by this method. The messaging template is handed to the asynchronous call.
        Thread newThread = new Thread(() -> {
            DocumentoCompartilhadoControlador
                    documentoCompartilhadoControlador =
                            new DocumentoCompartilhadoControlador(usuarioConexao);

            documentoCompartilhadoControlador.
                    cancelarCompartilhamentoAsync(compartilhamento, idClienteMesaVirtual, simpMessagingTemplate);
        });
        newThread.start();


        esMensagens.adicionarNovoAviso("Cancelamento de compartilhamento em andamento. Por favor aguarde.");
        log.info(" FIM cancelarCompartilhamento ");

        return esMensagens;
    }

    /**
     * Delegates directly to SessaoWebPlano and does no session or client handling of its own.
     */
    public SessaoWebPlanoFormulario gerarSessaoWebPlano(SessaoWebPlanoFormulario formulario) {
        return SessaoWebPlano.gerar(formulario);
    }

    public EsMensagens encerrarSessaoWebPlano(SessaoWebPlanoFormulario formulario) {

        // The route carries only the idToken; the client is the session's.
        formulario.setIdCliente(Objects.toString(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO), null));
        // Objects.toString returns null when the session has no client for this system, and the
        // form is then passed on with a null client.
        return SessaoWebPlano.encerrar(formulario);
    }

    /**
     * Resolves the client UUID from the account service's JSON by reading its "id" field. A null
     * or empty reply yields null, while a malformed id makes UUID.fromString throw to the caller.
     */
    private UUID buscarCodigoClientePorIdNoSca(Integer idNoSca) {

        String cliente = new ContaControlador().obterCliente(idNoSca.toString(), null);
        if (cliente != null && !cliente.isEmpty()) {
            JsonObject jsonCliente = new Gson().fromJson(cliente, JsonObject.class);
            UUID idCliente = UUID.fromString(jsonCliente.get("id").getAsString());
            return idCliente;
        }

        return null;
    }

    /**
     * Counts the documents pending signature for a CPF within the client behind an external
     * numeric id. It needs no user session and returns 0 for every failure or missing piece.
     */
    public Integer totalDocumentosPendentesParaAssinatura(Integer idNoSca, String cpf) {

        Long totalDocumentos = 0L;

        try {
            UUID idCliente = buscarCodigoClientePorIdNoSca(idNoSca);

            // An unknown client ends the call with 0 before any database connection is opened.
            if (idCliente == null)
                return 0;

            // Uses the overload that takes a client UUID, because there is no session JWT to read
            // from on this path.
            UUID idClienteDocumento = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.DOCUMENTO);

            // The connection is opened as the integration web-service user, and PessoaControlador
            // receives a null session with the client passed explicitly.
            try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
                PessoaVO pessoa = new PessoaControlador(null).buscarPessoaPorCpf(cpf, idCliente);

                if (pessoa == null)
                    return 0;

                totalDocumentos =
                        new DocumentoDAO(conexao).contabilizarDocumentoAssinaturaPendentePorIdPessoaEIdCliente(pessoa.getId(), idClienteDocumento);

                if (totalDocumentos == null)
                    return 0;
            }

        } catch (Exception erro) {
            // Any exception, including a malformed id from the client lookup, is printed and
            // turned into 0, so callers cannot tell an error from an empty count.
            erro.printStackTrace();
            return 0;
        }
        // The Long count is narrowed with intValue, which wraps around for values above
        // Integer.MAX_VALUE.
        return totalDocumentos.intValue();
    }
}
