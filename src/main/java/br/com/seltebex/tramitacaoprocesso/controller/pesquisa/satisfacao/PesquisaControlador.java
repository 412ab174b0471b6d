/*
 * Handles the satisfaction survey: listing answer types, listing and maintaining a client's
 * questions, and recording and reading a process's answers. Each public method opens its own
 * Conexao in try-with-resources and reads through PesquisaDAO. For writes it wraps the DAO calls
 * in begin and commit, rolling back on any exception, and returns an EsMensagens holding
 * validation errors or the success notice. Questions belong to a client id that ComumControlador
 * resolves for the shared PERGUNTA_PESQUISA table, and update and delete check that ownership
 * before touching the row. Calls that can run without a session use
 * UsuariosHardcode.USUARIO_CRIADOR for the connection.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao.PerguntaPesquisaModel;
import br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao.PesquisaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao.RespostaPesquisaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao.TipoRespostaPesquisaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class PesquisaControlador {

    /**
     * Serves both as connection user and as source of the client; carregarListaTipoResposta,
     * carregarListaPerguntas with an explicit client, and the answer-recording cadastrar do not
     * read it for the connection.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public PesquisaControlador(final TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Lists the answer types as one unpaged result, so totalCount is just the size of the returned
     * list.
     */
    public TipoRespostaFormularioListagem carregarListaTipoResposta() {
        final TipoRespostaFormularioListagem formulario = new TipoRespostaFormularioListagem();

        final UsuarioLogado usuario;
        // Falls back to the fixed creator user when there is no session or it has no user id, so
        // the list still loads without a login.
        if (this.sessaoJwt != null && this.sessaoJwt.getIdUsuario() != null) {
            usuario = this.sessaoJwt;
        } else {
            usuario = UsuariosHardcode.USUARIO_CRIADOR;
        }

        final List<TipoRespostaPesquisaModel> paginaTipoResposta;
        try (final Conexao conexao = new Conexao(usuario)) {
            paginaTipoResposta = new PesquisaDAO(conexao).listarOpcoesDeResposta();
        }
        formulario.setData(paginaTipoResposta.stream().map(tipo -> new TipoRespostaPesquisaVO(tipo)).collect(Collectors.toList()));
        formulario.setTotalCount(paginaTipoResposta.size());
        return formulario;
    }

    /**
     * Returns only active questions, in the order the DAO gives them.
     */
    public List<PerguntaPesquisaVO> carregarListaPerguntas(final UUID idCliente) {
        List<PerguntaPesquisaVO> retorno = new ArrayList<>();
        List<PerguntaPesquisaModel> perguntas = new ArrayList<>();
        final UsuarioLogado usuario;
        final UUID idClientePerguntaPesquisa;

        // With an explicit client id the connection opens as the creator user and the client comes
        // from that id; otherwise both user and client come from the session.
        if (idCliente != null) {
            usuario = UsuariosHardcode.USUARIO_CRIADOR;
            idClientePerguntaPesquisa = new ComumControlador()
                    .idClienteTabelas(idCliente, TabelasCompartilhadas.PERGUNTA_PESQUISA);
        } else {
            usuario = this.sessaoJwt;
            idClientePerguntaPesquisa = new ComumControlador()
                    .idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PERGUNTA_PESQUISA);
        }

        try (final Conexao conexao = new Conexao(usuario)) {
            perguntas = new PesquisaDAO(conexao).listarPerguntasAtivasPorIdCliente(idClientePerguntaPesquisa);
        }
        // Mapping runs after the connection is closed, on the models already loaded.
        retorno = perguntas.stream().map(pergunta -> new PerguntaPesquisaVO(pergunta)).collect(Collectors.toList());

        return retorno;
    }

    /**
     * Turns the caller's skip/take offsets into the 1-based page number the DAO expects, and
     * returns that page plus the total count.
     */
    public PerguntaPesquisaFormularioListagem carregarTelaListagem(Integer skip, Integer take, final String orderBy,
            final String filter) {

        final PerguntaPesquisaFormularioListagem formulario = new PerguntaPesquisaFormularioListagem();

        Integer numeroPaginaAtual = 1;

        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }

        // Example: skip 20 with take 10 gives page 3; skip 25 also gives page 3, since integer
        // division drops the remainder. A null or zero skip stays on page 1.
        if (skip != null && skip > 0) {
            numeroPaginaAtual = (skip / take) + 1;
        }

        // Paging is scoped to the client of the session.
        final UUID idClientePerguntaPesquisa = new ComumControlador()
                .idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PERGUNTA_PESQUISA);

        final Pagina<PerguntaPesquisaModel> paginaPerguntas;
        try (final Conexao conexao = new Conexao(this.sessaoJwt)) {
            paginaPerguntas = new PesquisaDAO(conexao)
                    .listarPerguntaPesquisaModelPaginadoPorIdClienteEPaginaERegistroPorPagina(idClientePerguntaPesquisa,
                            numeroPaginaAtual, take, orderBy, filter);
        }
        formulario.setData(paginaPerguntas.getRegistros().stream().map(pergunta -> new PerguntaPesquisaVO(pergunta))
                .collect(Collectors.toList()));
        formulario.setTotalCount(paginaPerguntas.getQuantidadeTotal());
        return formulario;
    }

    /**
     * Creates a question for the session's client. Validation runs first, with no transaction
     * open; only then are the next sequence read and the row saved, together in one transaction.
     */
    public EsMensagens cadastrar(PerguntaPesquisaVO perguntaVO) {
        if (perguntaVO == null) {
            // A null body is handled as an empty form, so validation reports the missing fields
            // instead of failing.
            perguntaVO = new PerguntaPesquisaVO();
        }
        final EsMensagens esMensagens = new EsMensagens();

        final UUID idClientePerguntaPesquisa = new ComumControlador()
                .idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PERGUNTA_PESQUISA);

        PerguntaPesquisaModel pergunta = new PerguntaPesquisaModel();
        pergunta = perguntaVO.popularPerguntaPesquisaModelAtravesDoFormulario(pergunta);
        // The client always comes from the session, never from the form.
        pergunta.setIdCliente(idClientePerguntaPesquisa);
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            esMensagens.adicionar(this.validarPergunta(perguntaVO, conexao));

            // Returns before any transaction is opened when validation fails.
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            final PesquisaDAO pesquisaDao = new PesquisaDAO(conexao);
            conexao.beginTransaction();
            try {
                // Sequence is the last used code plus one (last 4 gives 5), read in the same
                // transaction as the insert, and it replaces any sequence sent in the form.
                Integer codigo = pesquisaDao.buscarUltimoCodigoPorIdCliente(idClientePerguntaPesquisa);
                pergunta.setSequencia(codigo + 1);
                pergunta = pesquisaDao.gravar(pergunta);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (final Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }

    /**
     * Checks every rule and collects all errors, so a blank question and a bad type are reported
     * together. The type id must exist among the stored answer types, not just be non-null.
     */
    private EsMensagens validarPergunta(final PerguntaPesquisaVO perguntaVO, final Conexao conexao) {
        final EsMensagens esMensagens = new EsMensagens();
        if (perguntaVO.getPergunta() == null || perguntaVO.getPergunta().isBlank()) {
            esMensagens.adicionarNovoErro("Pergunta é obrigatório.");
        }
        if (perguntaVO.getIdTipoRespostaPesquisa() == null) {
            esMensagens.adicionarNovoErro("Tipo de resposta é obrigatório.");
        } else {
            final TipoRespostaPesquisaModel tipo = new PesquisaDAO(conexao)
                    .buscarTipoRespostaPesquisaPorIdTipoRespostaPesquisa(perguntaVO.getIdTipoRespostaPesquisa());
            if (tipo == null) {
                esMensagens.adicionarNovoErro("Tipo de resposta não aceito.");
            }
        }
        return esMensagens;
    }

    public EsMensagens atualizar(final UUID idPerguntaPesquisa, PerguntaPesquisaVO perguntaVO) {
        if (perguntaVO == null) {
            perguntaVO = new PerguntaPesquisaVO();
        }
        final UUID idClientePerguntaPesquisa = new ComumControlador()
                .idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PERGUNTA_PESQUISA);
        final EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            final PesquisaDAO pesquisaDao = new PesquisaDAO(conexao);
            PerguntaPesquisaModel pergunta = pesquisaDao.buscarPerguntaPorIdPerguntaPesquisa(idPerguntaPesquisa);
            // The null check comes first so getIdCliente is never called on a missing row; a
            // question of another client gets the same not-found message as a missing one.
            if (pergunta == null || !pergunta.getIdCliente().equals(idClientePerguntaPesquisa)) {
                esMensagens.adicionarNovoErro("Pergunta não encontrada.");
            }
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            // values holds only the changed fields, so only the fields present are checked.
            if (perguntaVO.getPergunta() != null && perguntaVO.getPergunta().isBlank()) {
                esMensagens.adicionarNovoErro("Pergunta é obrigatório.");
            }
            // A type id that is sent must exist; an absent one keeps the stored type.
            if (perguntaVO.getIdTipoRespostaPesquisa() != null && pesquisaDao
                    .buscarTipoRespostaPesquisaPorIdTipoRespostaPesquisa(perguntaVO.getIdTipoRespostaPesquisa()) == null) {
                esMensagens.adicionarNovoErro("Tipo de resposta não aceito.");
            }
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            // Null fields in the form keep the stored values, and unlike cadastrar a sequence sent
            // here is written as given.
            pergunta = perguntaVO.popularPerguntaPesquisaModelAtravesDoFormulario(pergunta);
            conexao.beginTransaction();
            try {
                pergunta = pesquisaDao.gravar(pergunta);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoAtualizacao();
            } catch (final Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }

    /**
     * Deletes a question only after the same ownership check as atualizar.
     */
    public EsMensagens excluir(final UUID idPerguntaPesquisa) {
        final UUID idClientePerguntaPesquisa = new ComumControlador()
                .idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PERGUNTA_PESQUISA);
        final EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            final PesquisaDAO pesquisaDao = new PesquisaDAO(conexao);
            PerguntaPesquisaModel pergunta = pesquisaDao.buscarPerguntaPorIdPerguntaPesquisa(idPerguntaPesquisa);
            if (pergunta == null || !pergunta.getIdCliente().equals(idClientePerguntaPesquisa)) {
                esMensagens.adicionarNovoErro("Pergunta não encontrada.");
            }
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            conexao.beginTransaction();
            try {
                pesquisaDao.excluir(pergunta);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoExclusao();
            } catch (final Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }

    /**
     * Records a process's survey answers, running as the fixed creator user rather than the
     * session, and checks only that the process exists before saving.
     */
    public EsMensagens cadastrar(final UUID idProcesso, RespostaFormulario formulario) {
        if (formulario == null) {
            formulario = new RespostaFormulario();
        }
        final EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_CRIADOR)) {

            final ProcessoModel processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(idProcesso);
            if (processo == null) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            }

            final PesquisaDAO pesquisaDao = new PesquisaDAO(conexao);
            conexao.beginTransaction();
            try {
                // All answers share one transaction, so one failed save rolls back those already
                // saved. An empty list commits nothing and still reports a successful insert.
                for (final PerguntaPesquisaVO respostaVO : formulario.getRespostas()) {
                    RespostaPesquisaProcessoModel resposta = new RespostaPesquisaProcessoModel();
                    resposta = respostaVO.popularRespostaPesquisaProcessoModelAtravesDoFormulario(resposta);
                    // Each answer is linked to the loaded process, not to any id sent in the form.
                    resposta.setProcesso(processo);
                    resposta = pesquisaDao.gravar(resposta);
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (final Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }

        return esMensagens;
    }

    /**
     * Reads a process's answers as the session user and converts them through the answer
     * constructor, so yes/no answers come back as their descriptions.
     */
    public List<PerguntaPesquisaVO> carregarListaRespostas(final UUID idProcesso) {
        List<PerguntaPesquisaVO> retorno = new ArrayList<>();
        List<RespostaPesquisaProcessoModel> respostas = new ArrayList<>();
        try (final Conexao conexao = new Conexao(this.sessaoJwt)) {
            respostas = new PesquisaDAO(conexao).listarRespostaPorProcesso(idProcesso);
        }
        retorno = respostas.stream().map(resposta -> new PerguntaPesquisaVO(resposta)).collect(Collectors.toList());
        return retorno;
    }

}
