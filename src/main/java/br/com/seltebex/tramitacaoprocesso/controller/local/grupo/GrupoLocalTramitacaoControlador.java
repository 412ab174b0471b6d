/*
 * Handles creating, listing, reading, updating and deleting groups of processing locations for the
 * client that ComumControlador resolves from the session's JWT for the LOCAL_TRAMITACAO shared
 * table. Each public method opens its own Conexao in try-with-resources and builds its DAOs on it.
 * Writes are wrapped in begin/commit, with a rollback on any exception, and failures become
 * EsMensagens errors instead of being thrown. Read, update and delete first load the group by id,
 * then check that its client id matches the session's, so a group belonging to another client is
 * reported exactly like a missing one.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.grupo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class GrupoLocalTramitacaoControlador {

    /**
     * Session used both to resolve the client id and to open every Conexao; set once in the
     * constructor.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public GrupoLocalTramitacaoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Validates only the group name, then resolves each submitted location by its codigo within
     * the client and saves the group with the next sequential code. Validation errors return
     * early, before any connection is opened.
     */
    public EsMensagens cadastrar(GrupoLocalTramitacaoFormulario formulario) {
        // A null form is replaced by an empty one whose VO and location list are non-null, so the
        // calls below need no null checks; the empty name then fails validation.
        if (formulario == null) {
            formulario = new GrupoLocalTramitacaoFormulario();
        }
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        GrupoLocalTramitacaoModel grupoLocalTramitacao = new GrupoLocalTramitacaoModel();
        // The model is filled before validation runs; nothing is persisted until the transaction
        // below.
        grupoLocalTramitacao = formulario.getGrupoLocalTramitacao().popularGrupoLocalTramitacaoModelAtravesDoFormulario(grupoLocalTramitacao);
        grupoLocalTramitacao.setIdCliente(idClienteLocalTramitacao);

        esMensagens.adicionar(validarGrupoLocalTramitacao(formulario.getGrupoLocalTramitacao()));

        if (esMensagens.contemErro()) {
            return esMensagens;
        }

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            GrupoLocalTramitacaoDAO grupoLocalTramitacaoDAO = new GrupoLocalTramitacaoDAO(conexao);
            LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);

            List<LocalTramitacaoModel> locaisTramitacao = new ArrayList<>();
            // Each location is looked up by code in the same client scope and added as returned,
            // in submission order.
            formulario.getLocaisTramitacao().forEach(local -> {
                LocalTramitacaoModel localTramitacao = localTramitacaoDAO.buscarLocalTramitacaoPorCodigo(idClienteLocalTramitacao, local.getCodigo());
                locaisTramitacao.add(localTramitacao);
            });

            grupoLocalTramitacao.setLocaisTramitacao(locaisTramitacao);

            try {
                conexao.beginTransaction();
                // Reading the highest code and writing the new group happen inside one
                // transaction; for example, if the client's last code is 7, the new group gets 8.
                Number codigo = grupoLocalTramitacaoDAO.buscarUltimoCodigoPorIdCliente(idClienteLocalTramitacao);
                grupoLocalTramitacao.setCodigo(codigo.intValue() + 1);
                grupoLocalTramitacao = grupoLocalTramitacaoDAO.gravar(grupoLocalTramitacao);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }

    /**
     * The only rule checked is that the name is non-null and not blank, so a whitespace-only name
     * also fails. Returns its own message set, which callers merge into theirs.
     */
    private EsMensagens validarGrupoLocalTramitacao(GrupoLocalTramitacaoVO grupoLocalTramitacao) {
        EsMensagens esMensagens = new EsMensagens();

        if (grupoLocalTramitacao.getNome() == null || grupoLocalTramitacao.getNome().isBlank()) {
            esMensagens.adicionarNovoErro("Nome é obrigatório.");
        }

        return esMensagens;
    }

    /**
     * Converts skip/take offsets into a 1-based page number and translates front-end column names
     * into query expressions before the paged DAO query.
     */
    public GrupoLocalTramitacaoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
        GrupoLocalTramitacaoFormularioListagem formulario = new GrupoLocalTramitacaoFormularioListagem();
        Integer numeroPaginaAtual = 1;
        // A missing page size falls back to the system-wide row count.
        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }
        // Integer division: skip 40 with take 20 gives page 3, and skip 30 with take 20 gives page
        // 2; a null or zero skip keeps page 1.
        if (skip != null && skip > 0) {
            numeroPaginaAtual = (skip / take) + 1;
        }

        // Plain substring replacement maps grid field names onto the grupoLocal query alias, and
        // totalLocais becomes the collection size so that sorting and filtering by count work in
        // the query. Any other occurrence of these words in the strings is replaced as well.
        orderBy = orderBy.replaceAll("totalLocais", "SIZE(grupoLocal.locaisTramitacao)");
        filter = filter.replaceAll("codigo", "grupoLocal.codigo");
        filter = filter.replaceAll("nome", "grupoLocal.nome");
        filter = filter.replaceAll("totalLocais", "SIZE(grupoLocal.locaisTramitacao)");

        UUID idClienteGrupoLocalTramitacao =
                new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        Pagina<GrupoLocalTramitacaoModel> paginaGruposLocalTramitacao;
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            paginaGruposLocalTramitacao = new GrupoLocalTramitacaoDAO(conexao)
                    .listarGrupoLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(idClienteGrupoLocalTramitacao, numeroPaginaAtual, take, orderBy, filter);
        }

        // Each model becomes one listing row; totalCount carries the overall count, not the page
        // size, for the grid's pager.
        formulario.setData(paginaGruposLocalTramitacao.getRegistros().stream()
                .map(local -> new GrupoLocalTramitacaoListagemVO(local))
                .collect(Collectors.toList()));

        formulario.setTotalCount(paginaGruposLocalTramitacao.getQuantidadeTotal());
        return formulario;
    }

    /**
     * Returns a form rather than null when the group is absent or belongs to another client; the
     * error then travels in the form's messages.
     */
    public GrupoLocalTramitacaoFormulario buscar(UUID idGrupoLocalTramitacao) {
        UUID idCliente = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        GrupoLocalTramitacaoFormulario formulario = new GrupoLocalTramitacaoFormulario();
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            GrupoLocalTramitacaoModel grupoLocalTramitacao = new GrupoLocalTramitacaoDAO(conexao)
                    .buscarGrupoLocalTramitacaoPorIdGrupo(idGrupoLocalTramitacao);
            if (grupoLocalTramitacao == null || !grupoLocalTramitacao.getIdCliente().equals(idCliente)) {
                esMensagens.adicionarNovoErro("Grupo de local para tramitação não encontrado.");
                formulario.setEsMensagens(esMensagens);
                return formulario;
            }

            // Passing through a Set collapses locations that LocalTramitacaoVO treats as equal,
            // and the resulting list follows the set's iteration order, not the stored order.
            Set<LocalTramitacaoVO> locaisTramitacaoVo = grupoLocalTramitacao.getLocaisTramitacao().stream()
                    .map(LocalTramitacaoVO::new)
                    .collect(Collectors.toSet());
            formulario.setGrupoLocalTramitacao(new GrupoLocalTramitacaoVO(grupoLocalTramitacao));
            formulario.setLocaisTramitacao(locaisTramitacaoVo.stream().collect(Collectors.toList()));
        }
        return formulario;
    }

    /**
     * Checks existence and ownership before validation, so an unknown id yields only the not-found
     * message. The loaded model is overwritten from the form, and its location list is replaced
     * entirely by the submitted codes.
     */
    public EsMensagens atualizar(UUID idGrupoLocalTramitacao, GrupoLocalTramitacaoFormulario formulario) {
        if (formulario == null) {
            formulario = new GrupoLocalTramitacaoFormulario();
        }
        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            GrupoLocalTramitacaoDAO grupoLocalTramitacaoDao = new GrupoLocalTramitacaoDAO(conexao);
            LocalTramitacaoDAO localTramitacaoDao = new LocalTramitacaoDAO(conexao);
            GrupoLocalTramitacaoModel grupoLocalTramitacao =
                    grupoLocalTramitacaoDao.buscarGrupoLocalTramitacaoPorIdGrupo(idGrupoLocalTramitacao);
            if (grupoLocalTramitacao == null || !grupoLocalTramitacao.getIdCliente().equals(idClienteLocalTramitacao)) {
                esMensagens.adicionarNovoErro("Grupo de local para tramitação não encontrado.");
                return esMensagens;
            }

            esMensagens.adicionar(validarGrupoLocalTramitacao(formulario.getGrupoLocalTramitacao()));
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            grupoLocalTramitacao = formulario.getGrupoLocalTramitacao().popularGrupoLocalTramitacaoModelAtravesDoFormulario(grupoLocalTramitacao);
            List<LocalTramitacaoModel> locaisTramitacao = new ArrayList<>();
            formulario.getLocaisTramitacao().forEach(local -> {
                LocalTramitacaoModel localTramitacao = localTramitacaoDao.buscarLocalTramitacaoPorCodigo(idClienteLocalTramitacao, local.getCodigo());
                locaisTramitacao.add(localTramitacao);
            });
            // Replaces the group's locations rather than merging with the ones already stored.
            grupoLocalTramitacao.setLocaisTramitacao(locaisTramitacao);

            try {
                conexao.beginTransaction();
                // Saves through the same gravar used for insertion; unlike cadastrar, no new code
                // is assigned here.
                grupoLocalTramitacaoDao.gravar(grupoLocalTramitacao);
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }

        return esMensagens;
    }

    /**
     * Deletes a group only when it is owned by the session's client and has no locations attached.
     */
    public EsMensagens excluir(UUID idGrupoLocalTramitacao) {
        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            GrupoLocalTramitacaoDAO grupoLocalTramitacaoDao = new GrupoLocalTramitacaoDAO(conexao);
            GrupoLocalTramitacaoModel grupoLocalTramitacao = grupoLocalTramitacaoDao.buscarGrupoLocalTramitacaoPorIdGrupo(idGrupoLocalTramitacao);

            if (grupoLocalTramitacao == null || !grupoLocalTramitacao.getIdCliente().equals(idClienteLocalTramitacao)) {
                esMensagens.adicionarNovoErro("Grupo de local para tramitação não encontrado.");
                return esMensagens;
            }

            // A group with any linked location is refused as in use; a null list counts as empty
            // and lets the deletion proceed.
            if (grupoLocalTramitacao.getLocaisTramitacao() != null && grupoLocalTramitacao.getLocaisTramitacao().size() > 0) {
                esMensagens.adicionarNovoErro("Grupo de local está sendo utilizado.");
                return esMensagens;
            }

            try {
                conexao.beginTransaction();
                grupoLocalTramitacaoDao.excluir(grupoLocalTramitacao);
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
     * Loads all of the client's groups and returns them as select options keyed by codigo and
     * labelled by nome, sorted by name.
     */
    public List<OpcaoParaSelect> listarGrupoLocalTramitacao() {
        List<GrupoLocalTramitacaoModel> gruposLocalTramitacao = new ArrayList<>();

        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            GrupoLocalTramitacaoDAO grupoLocalTramitacaoDao = new GrupoLocalTramitacaoDAO(conexao);

            gruposLocalTramitacao = grupoLocalTramitacaoDao.listarGrupoLocalTramitacaoPorIdCliente(idClienteLocalTramitacao);
        }

        // Sorting happens in memory, after the connection has been closed.
        List<OpcaoParaSelect> retorno =  gruposLocalTramitacao
                .stream().sorted(Comparator.comparing(GrupoLocalTramitacaoModel::getNome))
                .map(grupoLocalTramitacao -> new OpcaoParaSelect(grupoLocalTramitacao.getCodigo(), grupoLocalTramitacao.getNome()))
                .collect(Collectors.toList());
        return retorno;
    }

}
