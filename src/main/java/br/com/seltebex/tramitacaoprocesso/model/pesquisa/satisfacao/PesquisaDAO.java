/*
 * Data access for satisfaction surveys: it lists answer types, reads and writes client questions
 * and the answers recorded for a process, and serves paged question listings. Each query is built
 * as JPQL text with named parameters in ConsultaComParametros and run through the Conexao passed
 * to the constructor. Both gravar overloads choose insert or update from the entity's id. The
 * paged listing runs a count query and a page query over the same base clause.
 */
package br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

public class PesquisaDAO {
    /**
     * Shared by every method; all reads and writes go through this single connection object.
     */
    private Conexao conexao;

    public PesquisaDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Returns every answer type, with no client filter and no ordering.
     */
    public List<TipoRespostaPesquisaModel> listarOpcoesDeResposta() {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT resposta ");
        consulta.concatenar("FROM TipoRespostaPesquisaModel resposta ");

        return conexao.buscar(consulta);
    }

    /**
     * Returns all of the client's questions, active and inactive, in no stated order.
     */
    public List<PerguntaPesquisaModel> listarPerguntas(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT pergunta ");
        consulta.concatenar("FROM PerguntaPesquisaModel pergunta ");
        consulta.concatenar("WHERE pergunta.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscar(consulta);
    }

    public PerguntaPesquisaModel buscarPerguntaPorIdPerguntaPesquisa(UUID idPerguntaPesquisa) {
        return conexao.buscar(PerguntaPesquisaModel.class, idPerguntaPesquisa);
    }

    public TipoRespostaPesquisaModel buscarTipoRespostaPesquisaPorIdTipoRespostaPesquisa(
            Integer idTipoRespostaPesquisa) {
        return conexao.buscar(TipoRespostaPesquisaModel.class, idTipoRespostaPesquisa);
    }

    /**
     * A null id means the entity is new and goes to inserir, where the UUID generator fills it;
     * any other id goes to atualizar.
     */
    public PerguntaPesquisaModel gravar(PerguntaPesquisaModel pergunta) { //NOSONAR
        if (pergunta.getIdPerguntaPesquisa() == null) {
            return conexao.inserir(pergunta);
        }
        return conexao.atualizar(pergunta);
    }

    /**
     * Navigates through the process association, so only answers linked to that process id are
     * returned.
     */
    public List<RespostaPesquisaProcessoModel> listarRespostaPorProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT resposta ");
        consulta.concatenar("FROM RespostaPesquisaProcessoModel resposta ");
        consulta.concatenar("WHERE resposta.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    public RespostaPesquisaProcessoModel buscarRespostaPorIdRespostaPesquisaProcesso(
            UUID idRespostaPesquisaProcesso) {
        return conexao.buscar(RespostaPesquisaProcessoModel.class, idRespostaPesquisaProcesso);
    }

    /**
     * Same rule as the question overload: a null id inserts, any other id updates.
     */
    public RespostaPesquisaProcessoModel gravar(RespostaPesquisaProcessoModel resposta) { //NOSONAR
        if (resposta.getIdRespostaPesquisaProcesso() == null) {
            return conexao.inserir(resposta);
        }
        return conexao.atualizar(resposta);
    }

    /**
     * filter must be non-null, because isBlank is called on it. It is appended right after the
     * idCliente condition, so it has to continue the WHERE clause, for example by starting with
     * AND. orderBy is added only to the page query, because ordering does not change the count.
     */
    public Pagina<PerguntaPesquisaModel> listarPerguntaPesquisaModelPaginadoPorIdClienteEPaginaERegistroPorPagina(
            UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM PerguntaPesquisaModel pergunta ");
        consulta.concatenar(" WHERE pergunta.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        if (!filter.isBlank()) {
            consulta.concatenar(filter);
        }

        // The count is taken over the same FROM/WHERE text, so the total matches the filtered set,
        // not only the current page.
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(pergunta) ");
        contador.concatenar(consulta);

        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        // Page query: SELECT, then the base clause, then the caller's ordering. It is fetched
        // using the page number and page size given.
        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT pergunta ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(orderBy);

        List<PerguntaPesquisaModel> listaConsulta = conexao.buscarPaginada(
                consultaPaginada,
                numeroPaginaAtual,
                registrosPorPagina);

        // The page holds the current slice plus the full filtered total, which is what a pager
        // needs to work out the number of pages.
        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    /**
     * Returns the highest sequence among the client's questions. For sequences 1, 2 and 5 it
     * returns 5, and for a client with no questions it returns 0 instead of null because of
     * COALESCE.
     */
    public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COALESCE(MAX(pergunta.sequencia), 0) ");
        consulta.concatenar("FROM PerguntaPesquisaModel pergunta ");
        consulta.concatenar("WHERE pergunta.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    public void excluir(PerguntaPesquisaModel perguntaPesquisa) {
        conexao.excluir(perguntaPesquisa);
    }

    /**
     * Same as listarPerguntas, but also requires ativo = SimNao.S, so inactive questions are left
     * out.
     */
    public List<PerguntaPesquisaModel> listarPerguntasAtivasPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT pergunta ");
        consulta.concatenar("FROM PerguntaPesquisaModel pergunta ");
        consulta.concatenar("WHERE pergunta.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND pergunta.ativo = :ativo ");
        consulta.adicionarParametro("ativo", SimNao.S);

        return conexao.buscar(consulta);
    }
}
