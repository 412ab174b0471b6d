/*
 * Manages the places processes are routed to: paged listing, loading one place with its linked
 * people and groups, validation, creation, update, logical deletion, and option lists for select
 * fields. Methods resolve the owning client with ComumControlador.idClienteTabelas for the
 * relevant shared table, open short-lived Conexao blocks in try-with-resources, and leave the SQL
 * to the DAOs. Writes run between beginTransaction and commitTransaction, and any exception
 * triggers rollbackTransaction. Some supporting reads, such as group links and person lookups,
 * open their own connections before or outside that transaction. The injected JWT session is the
 * only shared state, and write methods report their outcome through EsMensagens instead of
 * throwing.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.cliente.ClienteController;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.grupo.GrupoLocalTramitacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoTemplate;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeDAO;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.LocalDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.LocalRefScpModel;
import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.TipoPessoaTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualDAO;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualGavetaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.QuemRecebeProcessoSigiloso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.utils.ordenacao.Ordenador;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Spring service whose only dependency is the JWT session, which supplies the user for most
 * connections and is the input for resolving client ids of shared tables.
 */
@Service
public class LocalTramitacaoControlador {

    /**
     * Codes for the type of a person's link to a place. validarLocalTramitacao requires exactly
     * one RESPONSAVEL per place: it reports an error when there is none and another for each extra
     * one.
     */
    public static final Integer RESPONSAVEL = 1;
    public static final Integer SUPLENTE = 2;

    /**
     * Set once by the constructor and read by nearly every method, both to open connections and to
     * resolve the client that owns each shared table.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public LocalTramitacaoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Grid entry point. It rewrites the field name "nome" to the qualified "local.nome" in both
     * the filter and the sort expressions before delegating. It passes a null client, so the
     * session's client and session user are used.
     */
    public LocalTramitacaoFormularioListagem carregarTelaListagem(ParamsPaginacaoLocalDTO params, PesquisaLocalTramitacao pesquisa) {
        params
                .replaceAll(ParamsPaginacaoTemplate.OpcaoQuery.FILTER, "nome", "local.nome")
                .replaceAll(ParamsPaginacaoTemplate.OpcaoQuery.SORT, "nome", "local.nome")
        ;

        return carregarTelaListagem(params.getSkip(), params.getTake(), params.getSort(), params.getFilter(), null, pesquisa);
    }

    /**
     * Overload without a client id, so the listing is scoped to the session's client.
     */
    public LocalTramitacaoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter, PesquisaLocalTramitacao pesquisa) {
        return carregarTelaListagem(skip, take, orderBy, filter, null, pesquisa);
    }

    /**
     * Overload without a search object or client id, equivalent to a plain paged listing for the
     * session's client.
     */
    public LocalTramitacaoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
        return carregarTelaListagem(skip, take, orderBy, filter, null, null);
    }

    /**
     * Turns the skip/take pair into a 1-based page number and queries exactly one client id. When
     * idCliente is null the client comes from the session and the connection uses the session
     * user. Otherwise the given client is mapped through idClienteTabelas and the connection is
     * opened as UsuariosHardcode.USUARIO_WS_INTEGRACAO.
     */
    public LocalTramitacaoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter, UUID idCliente, PesquisaLocalTramitacao pesquisa) {
        LocalTramitacaoFormularioListagem formulario = new LocalTramitacaoFormularioListagem();
        Pagina<LocalTramitacaoModel> paginaLocaisTramitacao;

        List<UUID> idClientes = new ArrayList<UUID>();
        UUID idClienteLocalTramitacao = null;
        Integer numeroPaginaAtual = 1;

        // The fallback must happen before the division below, because dividing by a null Integer
        // would fail on unboxing.
        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }

        // Integer division rounds down. With take 20, skip 40 gives page 3, and skip 25 with take
        // 10 also gives page 3. A null or zero skip keeps page 1.
        if (skip != null && skip > 0) {
            numeroPaginaAtual = skip / take + 1;
        }

        // Without an explicit client, both the client id and the connection user come from the JWT
        // session.
        if (idCliente == null) {
            idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
            idClientes.add(idClienteLocalTramitacao);

            try (Conexao conexao = new Conexao(sessaoJwt)) {
                paginaLocaisTramitacao = new LocalTramitacaoDAO(conexao)
                                        .listarLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(idClientes, numeroPaginaAtual, take, orderBy, filter, pesquisa);
            }
        } else {
            idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.LOCAL_TRAMITACAO);
            idClientes.add(idClienteLocalTramitacao);
            // With an explicit client there is no session user to rely on, so the connection uses
            // the fixed integration user instead.
            try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
                paginaLocaisTramitacao = new LocalTramitacaoDAO(conexao)
                                            .listarLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(idClientes, numeroPaginaAtual, take, orderBy, filter, pesquisa);
            }
        }

        // Only the current page of rows becomes listing VOs. The total count is the query's full
        // match count, which the grid needs for its pager.
        formulario.setData(paginaLocaisTramitacao.getRegistros().stream().map(local -> new LocalTramitacaoListagemVO(local)).collect(Collectors.toList()));
        formulario.setTotalCount(paginaLocaisTramitacao.getQuantidadeTotal());

        return formulario;
    }

    /**
     * Resolves the session's client for the LOCAL_TRAMITACAO table and delegates to the
     * two-argument form.
     */
    public LocalTramitacaoFormulario buscar(UUID idLocalTramitacao) {
        UUID idCliente = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        return buscar(idLocalTramitacao, idCliente);
    }

    /**
     * Loads one place for display. A place counts as visible when its client equals idCliente or
     * is one of the clients returned by ParametroDAO.buscarParametroTramitaEntreEntidades. A
     * missing or foreign place yields a form that carries only an error message. Otherwise the
     * form gets the place VO with creator and updater names, the linked people enriched with their
     * PessoaScp records, the groups, and the client names.
     */
    public LocalTramitacaoFormulario buscar(UUID idLocalTramitacao, UUID idCliente) {
        LocalTramitacaoFormulario formulario = new LocalTramitacaoFormulario();
        LocalTramitacaoModel localTramitacao;
        EsMensagens esMensagens = new EsMensagens();
        List<UUID> idClientes = new ArrayList<UUID>();

        List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = new ArrayList<LocalTramitacaoPessoaModel>();
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            // This list feeds both the ownership check below and ClienteController.setNomeCliente
            // at the end, so it is read before the place itself.
            idClientes = new ParametroDAO(conexao).buscarParametroTramitaEntreEntidades(idCliente);

            localTramitacao = new LocalTramitacaoDAO(conexao).buscarLocalTramitacaoPorIdLocalTramitacao(idLocalTramitacao);
            // A missing place and a place owned by another client produce the same message. The
            // early return leaves every other field of the form unset.
            if (localTramitacao == null || !pertenceAosClientes(localTramitacao, idCliente, idClientes)) {
                esMensagens.adicionarNovoErro("Local para tramitação não encontrado.");
                formulario.setEsMensagens(esMensagens);
                return formulario;
            }

            // The false flag is the value buscarPessoasLocalTramitacao passes when it does not set
            // soResponsavel.
            localTramitacaoPessoas = new LocalTramitacaoDAO(conexao).listarLocalTramitacaoPessoaPorIdLocalTramitacao(idLocalTramitacao, false);
        }

        List<LocalTramitacaoPessoaVO> localTramitacaoPessoasVo = new ArrayList<LocalTramitacaoPessoaVO>();
        // Person details are read through a second connection opened with the extra true argument.
        // Links whose pessoa is null are skipped, so the VO list can be shorter than the stored
        // links.
        try (Conexao conexao = new Conexao(sessaoJwt, true)) {
            PessoaDAO pessoaDao = new PessoaDAO(conexao);

            for (LocalTramitacaoPessoaModel localPessoa : localTramitacaoPessoas) {
                if (localPessoa.getPessoa() != null) {
                    PessoaScpModel pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(localPessoa.getPessoa().getCodigo());
                    localTramitacaoPessoasVo.add(new LocalTramitacaoPessoaVO(localPessoa, pessoa));
                }
            }
        }

        // Going through a Set collapses VOs that are equal under GrupoLocalTramitacaoVO's equals
        // and hashCode. The resulting list follows the set's iteration order, not the order the
        // groups were stored in.
        Set<GrupoLocalTramitacaoVO> grupoLocalTramitacaoVo = localTramitacao.getGruposLocalTramitacao()
                                                                             .stream()
                                                                             .map(GrupoLocalTramitacaoVO::new)
                                                                             .collect(Collectors.toSet());

        formulario.setGruposLocalTramitacao(grupoLocalTramitacaoVo.stream().collect(Collectors.toList()));

        LocalTramitacaoVO localTramitacaoVO = new LocalTramitacaoVO(localTramitacao);
        // The creator name is always looked up. The updater name is looked up only when an updater
        // id exists, so a never-edited place has no updater name.
        localTramitacaoVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(localTramitacao.getIdUsuarioCriador()));

        if (localTramitacao.getIdUsuarioAtualizador() != null) {
            localTramitacaoVO.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(localTramitacao.getIdUsuarioAtualizador()));
        }

        formulario.setLocalTramitacao(localTramitacaoVO);
        formulario.setLocalTramitacaoPessoas(localTramitacaoPessoasVo);

        // Client names are resolved from the shared-client list read at the start, not from the
        // place's own client.
        new ClienteController().setNomeCliente(formulario, idClientes);

        return formulario;
    }

    /**
     * A place without a client never matches. Otherwise it matches when its client equals
     * idCliente or appears in idClientes. For example, a place of client A checked with idCliente
     * B and idClientes [B, A] returns true. A null list allows only the direct match.
     */
    private boolean pertenceAosClientes(LocalTramitacaoModel localTramitacao, UUID idCliente, List<UUID> idClientes) {
        UUID idClienteLocal = localTramitacao.getIdCliente();
        if (idClienteLocal == null) {
            return false;
        }
        return idClienteLocal.equals(idCliente) || (idClientes != null && idClientes.contains(idClienteLocal));
    }

    /**
     * Collects every problem instead of stopping at the first one, so the caller can show all
     * messages at once. City, place and person lookups run on the caller's connection.
     * localTramitacao must not be null, because its getters are called unconditionally.
     */
    public EsMensagens validarLocalTramitacao(LocalTramitacaoVO localTramitacao, List<LocalTramitacaoPessoaVO> localTramitacaoPessoas, Conexao conexao) {
        EsMensagens esMensagens = new EsMensagens();
        CidadeIbgeDAO cidadeDao = null;

        // Only a null name is rejected as missing. The length limits here and below cap the stored
        // values, and null optional fields pass.
        if (localTramitacao.getNome() == null) {
            esMensagens.adicionarNovoErro("Nome é obrigatório.");
        } else if (localTramitacao.getNome().length() > 255) {
            esMensagens.adicionarNovoErro("Nome excede o tamanho máximo (255).");
        }
        if ( localTramitacao.getCep() != null && localTramitacao.getCep().length() > 8) {
            esMensagens.adicionarNovoErro("CEP excede o tamanho máximo (8).");
        }
        if ( localTramitacao.getRua() != null && localTramitacao.getRua().length() > 255) {
            esMensagens.adicionarNovoErro("Rua excede o tamanho máximo (255).");
        }
        if( localTramitacao.getNumero() != null && localTramitacao.getNumero().length() > 10) {
            esMensagens.adicionarNovoErro("Número excede o tamanho máximo (10).");
        }
        if( localTramitacao.getComplemento() != null && localTramitacao.getComplemento().length() > 50) {
            esMensagens.adicionarNovoErro("Complemento excede o tamanho máximo (50).");
        }
        if( localTramitacao.getBairro() != null && localTramitacao.getBairro().length() > 50) {
            esMensagens.adicionarNovoErro("Bairro excede o tamanho máximo (50).");
        }

        // The city is checked only for existence by its IBGE code. A null city is accepted.
        if (localTramitacao.getCidade() != null) {
             cidadeDao = new CidadeIbgeDAO(conexao);
            CidadeIbgeModel cidade = cidadeDao.buscarCidadesPorCodigoIbge(localTramitacao.getCidade());
            if (cidade == null) {
                esMensagens.adicionarNovoErro("Cidade não é válida.");
            }
        }
        if (localTramitacao.getTelefone() != null && localTramitacao.getTelefone().length() > 10) {
            esMensagens.adicionarNovoErro("Telefone excede o tamanho máximo (10).");
        }
        if (localTramitacao.getCelular() != null && localTramitacao.getCelular().length() > 11) {
            esMensagens.adicionarNovoErro("Celular excede o tamanho máximo (11).");
        }
        if (localTramitacao.getEmail() != null && localTramitacao.getEmail().length() > 100) {
            esMensagens.adicionarNovoErro("E-mail excede o tamanho máximo (100).");
        }
        // The place is looked up for the client that owns the shared LOCAL table. Its client id is
        // then compared again, so a place from another client is rejected even if the DAO returned
        // it.
        if (localTramitacao.getIdLocal() != null) {
            UUID idClienteLocal = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL);
            LocalRefScpModel local = new LocalDAO(conexao).buscarLocalPorIdLocalExercicioEIdCliente(localTramitacao.getIdLocal(), idClienteLocal);

            if (local == null || !local.getIdCliente().equals(idClienteLocal)) {
                esMensagens.adicionarNovoErro("Local não é válido.");
            }
        }

        // People must belong to the client that owns the shared PESSOA table, which can differ
        // from the client of the place itself.
        PessoaDAO pessoaDao = new PessoaDAO(conexao);
        UUID idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
        boolean responsavel = false;
        boolean suplente = false;
        List<Integer> codigo = new ArrayList<Integer>();

        // An empty or null list adds this error and is replaced by an empty list. The loop then
        // runs zero times and the responsible check below adds a second error, so empty input
        // always yields two messages.
        if (localTramitacaoPessoas == null || localTramitacaoPessoas.size() == 0) {
            esMensagens.adicionarNovoErro("Pessoas vinculadas para tramitação é obrigatória.");
            localTramitacaoPessoas = new ArrayList<LocalTramitacaoPessoaVO>();
        }

        // Duplicates are detected by person code, in the order of the list. Codes [5, 7, 5] add
        // one duplicate error, raised when the third entry is reached, and each entry still goes
        // through the checks below.
        for (LocalTramitacaoPessoaVO localTramitacaoPessoa : localTramitacaoPessoas) {
            if (!codigo.contains(localTramitacaoPessoa.getCodigo())) {
                codigo.add(localTramitacaoPessoa.getCodigo());
            } else {
                esMensagens.adicionarNovoErro("Existem duplicidade de usuários em pessoas vinculadas para tramitação.");
            }

            // A null code is recorded in codigo like any other value, so a second entry without a
            // code also triggers the duplicate message above.
            if (localTramitacaoPessoa.getCodigo() == null) {
                esMensagens.adicionarNovoErro("Pessoa é obrigatória.");
            } else if (localTramitacaoPessoa.getCodigo() != null) {

                PessoaModel pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, localTramitacaoPessoa.getCodigo());
                if (pessoa == null || !pessoa.getIdCliente().equals(idClientePessoa)) {
                    esMensagens.adicionarNovoErro("Pessoa não é válida.");
                }
            }

            if (localTramitacaoPessoa.getTipo() == null) {
                esMensagens.adicionarNovoErro("Tipo é obrigatório.");
            }
            if (SUPLENTE == localTramitacaoPessoa.getTipo() && !suplente) {
                suplente = true;
            }
            // The first RESPONSAVEL entry sets the flag, and each later one adds an error. Three
            // responsible entries therefore yield two "único responsável" errors.
            if (RESPONSAVEL == localTramitacaoPessoa.getTipo() && !responsavel) {
                responsavel = true;
            } else if (RESPONSAVEL == localTramitacaoPessoa.getTipo() && responsavel) {
                esMensagens.adicionarNovoErro("Só é permitido um único responsável.");
            }

        }
        if (!responsavel) {
            esMensagens.adicionarNovoErro("É obrigatório ter um responsável.");
        }

        return esMensagens;
    }

    /**
     * Create flow: resolve the client ids, build the place model from the form, map each person VO
     * to a link model, validate, attach the LOCAL reference, and build the group links. Then, in
     * one transaction, assign the next code, save the place, its group links and its person links.
     * The new place always gets the session's LOCAL_TRAMITACAO client, whatever the form holds.
     */
    public EsMensagens cadastrar(LocalTramitacaoFormulario formulario) {
        if (formulario == null) {
            formulario = new LocalTramitacaoFormulario();
        }

        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        UUID idClienteLocalPessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

        LocalTramitacaoModel localTramitacao = new LocalTramitacaoModel();
        // The people are mapped before validation on a connection of their own. An unknown code
        // simply maps with a null pessoa, and the mapped list is discarded if validation fails.
        localTramitacao = formulario.getLocalTramitacao().popularLocalTramitacaoModelAtravesDoFormulario(localTramitacao);
        localTramitacao.setIdCliente(idClienteLocalTramitacao);

        List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = new ArrayList<LocalTramitacaoPessoaModel>();
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            PessoaDAO pessoaDao = new PessoaDAO(conexao);
            for (LocalTramitacaoPessoaVO localTramitacaoPessoa : formulario.getLocalTramitacaoPessoas()) {
                PessoaModel pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClienteLocalPessoa, localTramitacaoPessoa.getCodigo());
                localTramitacaoPessoas.add(localTramitacaoPessoa.popularLocalTramitacaoModelAtravesDoFormulario(new LocalTramitacaoPessoaModel(), pessoa));
            }
        }

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            // Validation reads the form's VOs, not the models mapped above. Any error returns
            // before the place reference is loaded or anything is written.
            esMensagens.adicionar(validarLocalTramitacao(formulario.getLocalTramitacao(), formulario.getLocalTramitacaoPessoas(), conexao));
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            UUID idClienteLocal = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL);
            // The place reference is loaded again here because validarLocalTramitacao returns only
            // messages, not the models it looked up.
            LocalRefScpModel local = new LocalDAO(conexao).buscarLocalPorIdLocalExercicioEIdCliente(formulario.getLocalTramitacao().getIdLocal(), idClienteLocal);
            localTramitacao.setLocal(local);

            LocalTramitacaoDAO localTramitacaoDao = new LocalTramitacaoDAO(conexao);
            GrupoLocalTramitacaoDAO grupoLocalTramitacaoDao = new GrupoLocalTramitacaoDAO(conexao);

            // The group links are built before the transaction, on the connection opened inside
            // montarVinculacaoGrupo. Each chosen group gets this place appended to its list, so
            // saving the group writes the link.
            List<GrupoLocalTramitacaoModel> listaVinculacaoGrupo = montarVinculacaoGrupo(localTramitacao, formulario.getGruposLocalTramitacao());

            conexao.beginTransaction();
            try {
                // Codes are sequential per client. If the highest stored code for the client is
                // 41, the new place gets 42. The read sits inside the same transaction as the
                // insert, and the DAO must return a number, since intValue is called on it.
                Number codigo = localTramitacaoDao.buscarUltimoCodigoPorIdCliente(idClienteLocalTramitacao);
                localTramitacao.setCodigo(codigo.intValue() + 1);

                // The saved instance replaces the local variable, so the person links below
                // reference the persisted place.
                localTramitacao = localTramitacaoDao.gravar(localTramitacao);

                listaVinculacaoGrupo.forEach(grupo -> grupoLocalTramitacaoDao.gravar(grupo));

                // Each link must receive the saved place before its own save. Saving it first
                // would store a link without its place.
                for (LocalTramitacaoPessoaModel localTramitacaoPessoa : localTramitacaoPessoas) {
                    localTramitacaoPessoa.setLocalTramitacao(localTramitacao);
                    localTramitacaoPessoa =  localTramitacaoDao.gravar(localTramitacaoPessoa);
                }

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                // Any failure undoes the place, group and person writes together. The exception
                // becomes an error message instead of propagating.
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }

        return esMensagens;
    }

    /**
     * Update flow: check ownership, validate, block deactivation while the place is still linked,
     * and compute the group links, the links to save and the links to delete. Then, in one
     * transaction, save everything, delete removed people and hand their current occurrences over
     * to the responsible person.
     */
    public EsMensagens atualizar(UUID idLocalTramitacao, LocalTramitacaoFormulario formulario) {
        if (formulario == null) {
            formulario = new LocalTramitacaoFormulario();
        }

        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            LocalTramitacaoDAO localTramitacaoDao = new LocalTramitacaoDAO(conexao);
            GrupoLocalTramitacaoDAO grupoLocalTramitacaoDao = new GrupoLocalTramitacaoDAO(conexao);

            LocalTramitacaoModel localTramitacao = localTramitacaoDao.buscarLocalTramitacaoPorIdLocalTramitacao(idLocalTramitacao);
            // Unlike buscar, ownership here is an exact match on the session's client; clients
            // that merely share routing cannot update.
            if (localTramitacao  == null || !localTramitacao.getIdCliente().equals(idClienteLocalTramitacao)) {
                esMensagens.adicionarNovoErro("Local para tramitação não encontrado.");
                return esMensagens;
            }

            esMensagens.adicionar(validarLocalTramitacao(formulario.getLocalTramitacao(), formulario.getLocalTramitacaoPessoas(), conexao));

            // Only a change from active (S) to anything else runs the link check. A place that is
            // already inactive, or that stays active, skips it.
            if(localTramitacao != null
                    && SimNao.S.equals(localTramitacao.getAtivo())
                    && !SimNao.S.equals(formulario.getLocalTramitacao().getAtivo())) {
                adicionarErrosDeVinculo(conexao, idLocalTramitacao, esMensagens);
            }

            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            // Groups are computed from the stored model before the form data is copied onto it
            // below. montarVinculacaoGrupo reads the place's current groups so it can drop the
            // place from the ones that are no longer chosen.
            List<GrupoLocalTramitacaoModel> listaVinculacaoGrupo = montarVinculacaoGrupo(localTramitacao, formulario.getGruposLocalTramitacao());

            // The stored links are read once, and both lists below are derived from this same
            // snapshot.
            List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = localTramitacaoDao.listarLocalTramitacaoPessoaPorIdLocalTramitacao(idLocalTramitacao, false);

            // A stored link whose id appears in no form entry is scheduled for deletion.
            List<LocalTramitacaoPessoaModel> listaExcluir = montarListaExclusao(localTramitacaoPessoas, formulario.getLocalTramitacaoPessoas());

            // Form entries that match a stored link by id reuse that model, so they update it;
            // entries without a match become new links.
            List<LocalTramitacaoPessoaModel> listaGravar = montarListaGravar(localTramitacaoPessoas, formulario.getLocalTramitacaoPessoas());

            localTramitacao = formulario.getLocalTramitacao().popularLocalTramitacaoModelAtravesDoFormulario(localTramitacao);

            UUID idClienteLocal = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL);
            LocalRefScpModel local = new LocalDAO(conexao).buscarLocalPorIdLocalExercicioEIdCliente(formulario.getLocalTramitacao().getIdLocal(), idClienteLocal);
            localTramitacao.setLocal(local);

            conexao.beginTransaction();
            try {

                // Order matters: the place is saved first, then its groups, then the person links
                // that reference it, then the deletions. The responsible person is read only after
                // those writes.
                localTramitacao = localTramitacaoDao.gravar(localTramitacao);
                listaVinculacaoGrupo.forEach(grupo -> grupoLocalTramitacaoDao.gravar(grupo));

                for (LocalTramitacaoPessoaModel item : listaGravar) {
                    item.setLocalTramitacao(localTramitacao);
                    item = localTramitacaoDao.gravar(item);
                }

                for (LocalTramitacaoPessoaModel item : listaExcluir) {
                    localTramitacaoDao.excluir(item);
                }

                // The responsible person is read after the links are written and the removed ones
                // deleted, so it reflects the new set within the same transaction. Validation
                // required one RESPONSAVEL among the form entries.
                PessoaModel responsavel = localTramitacaoDao.buscarResponsavelLocalTramitacaoPorIdLocalTramitacao(idLocalTramitacao).getPessoa();

                // As ocorrências vigentes das pessoas removidas passam para o responsável do local
                for(LocalTramitacaoPessoaModel item : listaExcluir) {
                    // Each occurrence is saved individually inside the transaction, so a failure
                    // here also undoes the link deletions and the place update.
                    List<ProcessoOcorrenciaModel> ocorrenciasDoSuplente = processoDao.buscarOcorrenciasVigentesPorLocalePessoa(item);
                    for(ProcessoOcorrenciaModel oco : ocorrenciasDoSuplente) {
                        oco.setAutor(responsavel);
                        processoDao.gravar(oco);
                   }
                }

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoAtualizacao();

            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }

        return esMensagens;
    }

    /**
     * Maps each form entry to a link model. An entry reuses the stored model whose
     * idLocalTramitacaoPessoa equals the entry's id, or gets a fresh model. The person is looked
     * up by code for the PESSOA client. This runs on its own connection, before and outside the
     * caller's transaction.
     */
    private List<LocalTramitacaoPessoaModel> montarListaGravar(List<LocalTramitacaoPessoaModel> itens, List<LocalTramitacaoPessoaVO> itensVo) {
        List<LocalTramitacaoPessoaModel> listaGravar = new ArrayList<LocalTramitacaoPessoaModel>();
        UUID idClienteLocalPessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            PessoaDAO pessoaDao = new PessoaDAO(conexao);

            for (LocalTramitacaoPessoaVO itemVo : itensVo) {
                // equals is called on the stored id, so stored links must have ids. An entry with
                // a null id never matches and becomes a new link.
                LocalTramitacaoPessoaModel item = itens.stream().filter(opcao -> opcao.getIdLocalTramitacaoPessoa().equals(itemVo.getId())).findAny().orElse(null);

                if (item == null ) {
                    item = new LocalTramitacaoPessoaModel();
                }

                PessoaModel pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClienteLocalPessoa, itemVo.getCodigo());
                item = itemVo.popularLocalTramitacaoModelAtravesDoFormulario(item, pessoa);

                listaGravar.add(item);
            }

        }
        return listaGravar;
    }

    /**
     * The inverse of montarListaGravar. With stored ids {a, b} and form ids {b, null}, this
     * returns a, while montarListaGravar updates b and inserts the entry without an id.
     */
    private List<LocalTramitacaoPessoaModel> montarListaExclusao(List<LocalTramitacaoPessoaModel> itens, List<LocalTramitacaoPessoaVO> itensVo) {
        List<LocalTramitacaoPessoaModel> listaExcluir = new ArrayList<LocalTramitacaoPessoaModel>();

        for (LocalTramitacaoPessoaModel item : itens) {
            LocalTramitacaoPessoaVO itemVo = itensVo.stream()
                        .filter(opcao -> item.getIdLocalTramitacaoPessoa()
                                .equals(opcao.getId())).findAny()
                                .orElse(null);

            if (itemVo == null ) {
                listaExcluir.add(item);
            }
        }

        return listaExcluir;
    }

    /**
     * Adds one error per flow stage and one per virtual-desk drawer that still references the
     * place. It neither stops nor throws, so callers must check contemErro afterwards. Both
     * deactivation in atualizar and excluir rely on it.
     */
    private void adicionarErrosDeVinculo(Conexao conexao, UUID idLocalTramitacao, EsMensagens esMensagens) {
        List<VinculoLocalTramitacaoVO> vinculosEtapa =
                new TipoFluxoProcessoDAO(conexao).listarVinculosEtapaPorIdLocalTramitacao(idLocalTramitacao);
        List<MesaVirtualGavetaModel> gavetas =
                new MesaVirtualDAO(conexao).listarGavetasPorIdLocalTramitacao(idLocalTramitacao);

        for (VinculoLocalTramitacaoVO vinculo : vinculosEtapa) {
            esMensagens.adicionarNovoErro("Local para tramitação não pode ser inativado: está vinculado ao fluxo '"
                    + vinculo.getTipoFluxo() + "', versão " + vinculo.getVersao() + ", etapa '" + vinculo.getEtapa()
                    + "'. Desvincule o local antes de inativá-lo.");
        }
        for (MesaVirtualGavetaModel gaveta : gavetas) {
            esMensagens.adicionarNovoErro("Local para tramitação não pode ser inativado: está vinculado à gaveta '"
                    + gaveta.getNome() + "' da mesa virtual. Desvincule o local antes de inativá-lo.");
        }
    }

    /**
     * Logical delete. After the ownership check, any remaining flow or drawer link blocks the
     * operation. Otherwise, in one transaction, the person links and group links are removed, the
     * place is marked inactive and excluirLogicamente is applied to it.
     */
    public EsMensagens excluir(UUID idLocalTramitacao) {
        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            LocalTramitacaoDAO localTramitacaoDao = new LocalTramitacaoDAO(conexao);
            GrupoLocalTramitacaoDAO grupoLocalTramitacaoDao = new GrupoLocalTramitacaoDAO(conexao);

            LocalTramitacaoModel localTramitacao = localTramitacaoDao.buscarLocalTramitacaoPorIdLocalTramitacao(idLocalTramitacao);
            if (localTramitacao  == null || !localTramitacao.getIdCliente().equals(idClienteLocalTramitacao)) {
                esMensagens.adicionarNovoErro("Local para tramitação não encontrado.");
                return esMensagens;
            }

            adicionarErrosDeVinculo(conexao, idLocalTramitacao, esMensagens);

            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            conexao.beginTransaction();
            try {
                List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = localTramitacaoDao.listarLocalTramitacaoPessoaPorIdLocalTramitacao(idLocalTramitacao, false);
                // The model's people and group lists are emptied after the rows are deleted, so
                // the model passed to excluirLogicamente no longer carries them.
                localTramitacaoPessoas.forEach(p -> localTramitacaoDao.excluir(p));
                localTramitacao.setPessoas(new ArrayList<>());

                // With null VOs, montarVinculacaoGrupo returns only the place's current groups,
                // each with this place filtered out of its list. These are then passed to the
                // group DAO's excluir. They are read on a separate connection.
                List<GrupoLocalTramitacaoModel> listaVinculacaoGrupo = montarVinculacaoGrupo(localTramitacao, null);
                listaVinculacaoGrupo.forEach(g -> grupoLocalTramitacaoDao.excluir(g));
                localTramitacao.setGruposLocalTramitacao(new ArrayList<>());
                localTramitacao.setAtivo(SimNao.N);

               localTramitacaoDao.excluirLogicamente(localTramitacao);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoExclusao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                // Unlike cadastrar and atualizar, the exception detail goes only to the stack
                // trace, and the caller gets a fixed message.
                e.printStackTrace();
                esMensagens.adicionarNovoErro("Erro ao excluir o local de tramitação");
            }
        }

        return esMensagens;
    }

    /**
     * Resolves the session's PROCESSO client and delegates to the three-argument form.
     */
    public List<OpcaoParaSelect> buscarPessoasLocalTramitacao(UUID idLocalTramitacao, UUID idProcesso) {
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        return buscarPessoasLocalTramitacao(idLocalTramitacao, idProcesso, idClienteProcesso);
    }

    /**
     * Returns the place's people as select options for a process, or an empty list when the
     * process does not exist or is not accessible. Access requires that the process belongs to
     * idClienteProcesso, that its flow type routes between entities including that client, or that
     * the current stage accepts any place. For a confidential type whose receiver is RESPONSAVEL,
     * only the responsible person is requested.
     */
    public List<OpcaoParaSelect> buscarPessoasLocalTramitacao(UUID idLocalTramitacao, UUID idProcesso, UUID idClienteProcesso) {
        List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = new ArrayList<LocalTramitacaoPessoaModel>();
        boolean soResponsavel = false;

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoModel processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(idProcesso);
            if (processo != null) {
                ProcessoOcorrenciaModel ocorrenciaVigente = new ProcessoDAO(conexao).buscarOcorrenciaVigentePorIdProcesso(idProcesso);
                boolean tramitaEntreEntidades = new TipoFluxoProcessoDAO(conexao).tipoFluxoTramitaEntreEntidadesEContemCliente(processo.getTipoProcesso().getIdTipoFluxoProcesso(), idClienteProcesso);
                // The current occurrence's stage opens access as well when its getTodosLocais is
                // S, even for flows that do not route between entities.
                tramitaEntreEntidades = tramitaEntreEntidades || ocorrenciaVigente.getEtapaProcesso().getTodosLocais().equals(SimNao.S);

                if (processo.getIdCliente().equals(idClienteProcesso) || tramitaEntreEntidades) {
                    TipoFluxoProcessoModel tipoProcesso = processo.getTipoProcesso();
                    if (SimNao.S.equals(tipoProcesso.getSigiloso()) && QuemRecebeProcessoSigiloso.RESPONSAVEL.equals(tipoProcesso.getQuemRecebeProcessoSigiloso())) {
                        soResponsavel = true;
                    }

                    localTramitacaoPessoas = new LocalTramitacaoDAO(conexao).listarLocalTramitacaoPessoaPorIdLocalTramitacao(idLocalTramitacao, soResponsavel);
                }
            }
        }

        List<OpcaoParaSelect> retorno = new ArrayList<OpcaoParaSelect>();

        try (Conexao conexao = new Conexao(sessaoJwt, true)) {
            PessoaDAO pessoaDao = new PessoaDAO(conexao);
            for (LocalTramitacaoPessoaModel pessoaLocal : localTramitacaoPessoas) {
                // People without a PessoaScp record are left out. The options use the person code
                // as value and the name as text, in DAO order.
                PessoaScpModel pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaLocal.getPessoa().getCodigo());

                if (pessoa != null) {
                    retorno.add(new OpcaoParaSelect(pessoa.getCodPessoa(), pessoa.getNome()));
                }
            }
        }

        return retorno;
    }

    /**
     * idCliente only chooses the connection user: the session user when it is null, the
     * integration user otherwise. It is not used to filter. The result is sorted by display text.
     */
    public List<OpcaoParaSelect> buscarPessoasPorIdLocalTramitacao(UUID idLocalTramitacao, UUID idCliente) {
        List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = new ArrayList<LocalTramitacaoPessoaModel>();
        UsuarioLogado usuarioConexao;

        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            localTramitacaoPessoas = new LocalTramitacaoDAO(conexao).listarLocalTramitacaoPessoaPorIdLocalTramitacao(idLocalTramitacao);
        }

        List<OpcaoParaSelect> retorno = new ArrayList<OpcaoParaSelect>();
        try (Conexao conexao = new Conexao(usuarioConexao, true)) {
            PessoaDAO pessoaDao = new PessoaDAO(conexao);
            for (LocalTramitacaoPessoaModel pessoaLocal : localTramitacaoPessoas) {
                PessoaScpModel pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaLocal.getPessoa().getCodigo());

                if (pessoa != null) {
                    retorno.add(new OpcaoParaSelect(pessoa.getCodPessoa(), pessoa.getNome()));
                }
            }
        }

        // String.compareTo is case-sensitive and not locale-aware, so uppercase names sort before
        // lowercase ones ("Zé" comes before "ana").
        Collections.sort(retorno, new Comparator<OpcaoParaSelect> () {
            public int compare(OpcaoParaSelect o1, OpcaoParaSelect o2) {
                return o1.getTexto().compareTo(o2.getTexto());
            }
        });

        return retorno;
    }

    /**
     * Maps each person-type row to an option with its id as value and its description as text, in
     * the order the DAO returns them.
     */
    public List<OpcaoParaSelect> listarTipoPessoaTramitacao() {
        List<TipoPessoaTramitacaoModel> tipos = new ArrayList<TipoPessoaTramitacaoModel>();

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            LocalTramitacaoDAO localDao = new LocalTramitacaoDAO(conexao);
            tipos = localDao.listarTiposPessoaTramitacao();
        }

        List<OpcaoParaSelect> retorno = tipos
                                            .stream()
                                            .map(tipo -> new OpcaoParaSelect(tipo.getIdTipoPessoaTramitacao(), tipo.getDescricao()))
                                            .collect(Collectors.toList());

        return retorno;
    }

    /**
     * Options for the session client's places, sorted by name. The option value is the place's
     * numeric code; getComboLocalTramitacao returns the same list keyed by the UUID id instead.
     */
    public List<OpcaoParaSelect> listarLocalTramitacao() {
        List<LocalTramitacaoModel> locaisTramitacao = new ArrayList<>();
        List<OpcaoParaSelect> retorno;

        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);
            locaisTramitacao = localTramitacaoDAO.listarLocalTramitacaoPorIdCliente(idClienteLocalTramitacao);
        }

        retorno = locaisTramitacao
                    .stream()
                    .sorted(Comparator.comparing(LocalTramitacaoModel::getNome))
                    .map(localTramitacao -> new OpcaoParaSelect( localTramitacao.getCodigo(), localTramitacao.getNome()))
                    .collect(Collectors.toList());

        return retorno;
    }

    /**
     * Builds the group rows to save for a place. First, every group the place currently belongs to
     * is reloaded by client and code, and this place is removed from its list. Then every chosen
     * group is reloaded and the place is appended to its list. A group left out of gruposVo
     * therefore ends up without this place once saved.
     */
    private List<GrupoLocalTramitacaoModel> montarVinculacaoGrupo(final LocalTramitacaoModel localTramitacao, final List<GrupoLocalTramitacaoVO> gruposVo) {
        Set<GrupoLocalTramitacaoModel> gruposLocalTramitacao = new HashSet<GrupoLocalTramitacaoModel>();

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            GrupoLocalTramitacaoDAO grupoLocalTramitacaoDao = new GrupoLocalTramitacaoDAO(conexao);

            if (localTramitacao.getGruposLocalTramitacao() != null) {
                localTramitacao.getGruposLocalTramitacao().forEach(grupo -> {
                    GrupoLocalTramitacaoModel grupoLocalTramitacao = 
                            grupoLocalTramitacaoDao.buscarGrupoLocalTramitacaoPorCodigo(localTramitacao.getIdCliente(), grupo.getCodigo());

                    List<LocalTramitacaoModel> locais = 
                            grupoLocalTramitacao.getLocaisTramitacao()
                                                .stream()
                                                .filter(local -> !local.getIdLocalTramitacao().equals(localTramitacao.getIdLocalTramitacao()))
                                                .collect(Collectors.toList());

                    grupoLocalTramitacao.setLocaisTramitacao(locais);
                    gruposLocalTramitacao.add(grupoLocalTramitacao);
                });
            }

            // Both passes feed one HashSet, so a group present in both is resolved by
            // GrupoLocalTramitacaoModel's equals and hashCode. HashSet.add keeps the element
            // already present when an equal one is added.
            if (gruposVo != null) {
                gruposVo.forEach(grupo -> {
                    GrupoLocalTramitacaoModel grupoLocalTramitacao = grupoLocalTramitacaoDao.buscarGrupoLocalTramitacaoPorCodigo(localTramitacao.getIdCliente(), grupo.getCodigo());
                    grupoLocalTramitacao.getLocaisTramitacao().add(localTramitacao);

                    gruposLocalTramitacao.add(grupoLocalTramitacao);
                });
            }
        }

        return gruposLocalTramitacao.stream().collect(Collectors.toList());
    }

    /**
     * Administrators get every place id of the client. Others get the ids from the DAO's
     * responsible-or-substitute query for codPessoa.
     */
    public List<UUID> listarIdsLocaisTramitacaoPorPessoa(Integer codPessoa, UUID idClienteLocalTramitacao, boolean admin) {
        List<UUID> idsLocaltramitacao = null;

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            if (admin) {
                idsLocaltramitacao = new LocalTramitacaoDAO(conexao).listarIdLocalTramitacaoPorIdCliente(idClienteLocalTramitacao);
            } else {
                idsLocaltramitacao = new LocalTramitacaoDAO(conexao).listarIdLocalTramitacaoQueUsuarioEResponsavelOuSuplente(idClienteLocalTramitacao, codPessoa, false);
            }

            // An empty result is turned into null, so callers always receive null rather than an
            // empty list when nothing matches.
            if (idsLocaltramitacao != null && idsLocaltramitacao.size() == 0) {
                idsLocaltramitacao = null;
            }
        }

        return idsLocaltramitacao;
    }

    /**
     * Collects the people of the given places as sorted options without duplicates. Any role other
     * than ADMINISTRADOR_SELTEBEX triggers a lookup of the caller's own person record by the
     * session CPF. A plain USUARIO who is neither supervisor nor fiscal and passes no ids is
     * limited to their own places.
     */
    public List<OpcaoParaSelect> buscarPessoasPorIdsLocalTramitacao(List<UUID> idsLocalTramitacao, HttpServletRequest request) {
        List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = new ArrayList<LocalTramitacaoPessoaModel>();
        UsuarioLogado usuarioConexao = sessaoJwt;
        List<OpcaoParaSelect> retorno = new ArrayList<OpcaoParaSelect>();

        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
        boolean ehAdministradorEqp = false;

        if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
            ehAdministradorEqp = true;
        }

        PessoaVO pessoa = null;

        if(!ehAdministradorEqp) {
            pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
        }

        boolean supervisorOuFiscal = (pessoa != null && (SimNao.S.equals(pessoa.getSupervisor()) || SimNao.S.equals(pessoa.getFiscal())));

        try (Conexao conexao = new Conexao(usuarioConexao)) {

            // The restriction applies only when no ids were passed. Other roles, and supervisors
            // or fiscals, fall through with the ids exactly as given.
            if ((idsLocalTramitacao == null || idsLocalTramitacao.isEmpty()) && NivelDeAutoridadePapel.USUARIO.equals(papelUsuario) && !supervisorOuFiscal) {
                if (pessoa == null) {
                    // A plain user without a person record, or without any place of their own,
                    // gets an empty list right away.
                    return retorno;
                }
                idsLocalTramitacao = new LocalTramitacaoDAO(conexao).listarIdLocalTramitacaoQueUsuarioEResponsavelOuSuplente(idClienteLocalTramitacao, pessoa.getCodigo(), false);

                if(idsLocalTramitacao.isEmpty()) {
                    return retorno;
                }
            }

            localTramitacaoPessoas = new LocalTramitacaoDAO(conexao).listarLocalTramitacaoPessoaPorIdsLocalTramitacao(idsLocalTramitacao);
        }

        try (Conexao conexao = new Conexao(usuarioConexao, true)) {
            PessoaDAO pessoaDao = new PessoaDAO(conexao);

            for (LocalTramitacaoPessoaModel pessoaLocal : localTramitacaoPessoas) {
                PessoaScpModel pessoaScp = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaLocal.getPessoa().getCodigo());

                // One person can be linked to several places, so an option is added only if no
                // earlier option already holds the same code as text.
                if (pessoaScp != null && !retorno.stream().anyMatch(r -> r.getValor().equals(pessoaScp.getCodPessoa().toString()))) {
                    retorno.add(new OpcaoParaSelect(pessoaScp.getCodPessoa(), pessoaScp.getNome()));
                }
            }
        }
        // The result is sorted ascending by the option's "texto" property through Ordenador.
        return Ordenador.ordenarAsc(retorno, new String[]{"texto"});
    }

    /**
     * Same query and sorting as listarLocalTramitacao, but the option value is the place's UUID
     * id, not its numeric code.
     */
    public List<OpcaoParaSelect> getComboLocalTramitacao() {
        List<LocalTramitacaoModel> locaisTramitacao = new ArrayList<>();
        List<OpcaoParaSelect> retorno;

        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);
            locaisTramitacao = localTramitacaoDAO.listarLocalTramitacaoPorIdCliente(idClienteLocalTramitacao);
        }

        retorno = locaisTramitacao
                    .stream()
                    .sorted(Comparator.comparing(LocalTramitacaoModel::getNome))
                    .map(localTramitacao -> new OpcaoParaSelect( localTramitacao.getIdLocalTramitacao(), localTramitacao.getNome()))
                    .collect(Collectors.toList());

        return retorno;
    }

    /**
     * Lists the places the caller may pick. Both administrator levels and people flagged as fiscal
     * or supervisor get every place of the client. Other users get only the places the DAO returns
     * for their person code. A user without a person record gets an empty list.
     */
    public List<OpcaoParaSelect> getComboLocalTramitacaoUsuario(HttpServletRequest request) {
        List<LocalTramitacaoModel> locaisTramitacao = new ArrayList<>();
        List<OpcaoParaSelect> retorno;

        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
        boolean todosLocais = false;
        boolean ehAdministradorEqp = false;

        if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
            ehAdministradorEqp = true;
        }

        PessoaVO pessoa = null;

        if(!ehAdministradorEqp) {
            pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
        }

        // ADMINISTRADOR_SELTEBEX users never get a person lookup, so for them the role alone
        // decides.
        if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario) || NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario) || (pessoa != null && (SimNao.S.equals(pessoa.getFiscal()) || SimNao.S.equals(pessoa.getSupervisor())))) {
            todosLocais = true;
        }

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);

            if(todosLocais) {
                locaisTramitacao = localTramitacaoDAO.listarLocalTramitacaoPorIdCliente(idClienteLocalTramitacao);
            } else if (pessoa != null) {
                locaisTramitacao = localTramitacaoDAO.listarLocalTramitacaoQueUsuarioEResponsavelOuSuplente(idClienteLocalTramitacao, pessoa.getCodigo());
            }
        }

        retorno = locaisTramitacao
                    .stream()
                    .sorted(Comparator.comparing(LocalTramitacaoModel::getNome))
                    .map(localTramitacao -> new OpcaoParaSelect( localTramitacao.getIdLocalTramitacao(), localTramitacao.getNome()))
                    .collect(Collectors.toList());

        return retorno;
    }

    /**
     * Public entry point with no explicit client and no search object, so the session's client and
     * user are used.
     */
    public LocalTramitacaoFormularioListagem carregarTelaListagemLocaisTodasEntidades(Integer skip, Integer take, String orderBy, String filter, Boolean interno) {
        return carregarTelaListagemLocaisTodasEntidades(skip, take, orderBy, filter, null, null, interno);
    }

 /**
  * Lists places across every client the LOCAL_TRAMITACAO client shares routing with, but only when
  * interno is TRUE and ParametroDAO returns a non-empty list. Otherwise it lists the single own
  * client. For example, interno true with the parameter returning [A, B, C] queries A, B and C,
  * while interno false or null queries the own client only.
  */
 private LocalTramitacaoFormularioListagem carregarTelaListagemLocaisTodasEntidades(Integer skip, Integer take, String orderBy, String filter, UUID idCliente, PesquisaLocalTramitacao pesquisa, Boolean interno) {
        LocalTramitacaoFormularioListagem formulario = new LocalTramitacaoFormularioListagem();
        Pagina<LocalTramitacaoModel> paginaLocaisTramitacao;

        List<UUID> idClientes = new ArrayList<UUID>();
        Integer numeroPaginaAtual = 1;

        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }

        // Same page arithmetic as carregarTelaListagem: skip 40 with take 20 gives page 3.
        if (skip != null && skip > 0) {
            numeroPaginaAtual = skip / take + 1;
        }

        if (idCliente == null) {

            try (Conexao conexao = new Conexao(sessaoJwt)) {
                UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
                idClientes = new ParametroDAO(conexao)
                    .buscarParametroTramitaEntreEntidades(idClienteLocalTramitacao);

                // interno null counts as false, so callers must pass Boolean.TRUE explicitly to
                // get the cross-client listing.
                if (idClientes == null || idClientes.isEmpty() || interno == null || (interno != null && !interno)) {
                    idClientes = new ArrayList<UUID>();
                    idClientes.add(idClienteLocalTramitacao);
                }

                paginaLocaisTramitacao = new LocalTramitacaoDAO(conexao)
                                        .listarLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(idClientes, numeroPaginaAtual, take, orderBy, filter, pesquisa);
            }
        } else {

            // With an explicit client, both the parameter read and the listing run as the
            // integration user, because there is no session user to rely on.
            try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
                UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.LOCAL_TRAMITACAO);
                idClientes = new ParametroDAO(conexao)
                    .buscarParametroTramitaEntreEntidades(idClienteLocalTramitacao);

                if (idClientes == null || idClientes.isEmpty() || interno == null || (interno != null && !interno)) {
                    idClientes = new ArrayList<UUID>();
                    idClientes.add(idClienteLocalTramitacao);
                }

                paginaLocaisTramitacao = new LocalTramitacaoDAO(conexao)
                                            .listarLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(idClientes, numeroPaginaAtual, take, orderBy, filter, pesquisa);
            }
        }

        formulario.setData(paginaLocaisTramitacao.getRegistros().stream().map(local -> new LocalTramitacaoListagemVO(local)).collect(Collectors.toList()));
        formulario.setTotalCount(paginaLocaisTramitacao.getQuantidadeTotal());

        // Client names are filled for whichever list was actually queried, either the shared
        // clients or the own client alone.
        new ClienteController().setNomeCliente(formulario, idClientes);

        return formulario;
    }


}
