/*
 * Data access for groups of processing locations ("locais de tramitação"), with every query and
 * lookup scoped to one client through idCliente and every call delegated to the shared Conexao.
 * Queries are assembled as JPQL text in ConsultaComParametros objects, with values bound as named
 * parameters and run as a single result, a list or a page. A paged listing runs two queries built
 * from one base FROM/WHERE text: a count, then the page itself. Saving inserts or updates
 * depending on whether the entity already has its identifier.
 */
package br.com.seltebex.tramitacaoprocesso.model.local.grupo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

public class GrupoLocalTramitacaoDAO {

    private Conexao conexao;

    public GrupoLocalTramitacaoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Returns the highest codigo among this client's groups. COALESCE turns the empty case into 0:
     * a client with codes 1, 2 and 5 gives 5, and a client with no groups gives 0 rather than
     * null.
     */
    public Number buscarUltimoCodigoPorIdCliente(UUID idCliente) {

        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(grupoLocalTramitacao.codigo),0) ");
        consulta.concatenar("FROM GrupoLocalTramitacaoModel grupoLocalTramitacao ");

        consulta.concatenar("WHERE grupoLocalTramitacao.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);

        return (Number) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * An entity with a null idGrupoLocalTramitacao is inserted, and the UUID generator on the
     * entity supplies its id; any other entity is updated.
     */
    public GrupoLocalTramitacaoModel gravar(GrupoLocalTramitacaoModel grupoLocalTramitacao) {

        if (grupoLocalTramitacao.getIdGrupoLocalTramitacao() == null) {
            return conexao.inserir(grupoLocalTramitacao);
        }

        return conexao.atualizar(grupoLocalTramitacao);
    }

    /**
     * Builds one base FROM/WHERE text and reuses it for both the count and the page query, so the
     * total and the rows always match the same client and filter.
     */
    public Pagina<GrupoLocalTramitacaoModel> listarGrupoLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {

        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" FROM GrupoLocalTramitacaoModel grupoLocal ");
        consulta.concatenar("   WHERE grupoLocal.idCliente = :idCliente ");

        // The filter is appended word for word after the idCliente condition, so a non-blank
        // filter must begin with its own connective, such as AND.
        if(filter != null && ! filter.isBlank()) {
            consulta.concatenar(filter);
        }

        consulta.adicionarParametro("idCliente", idCliente);

        ConsultaComParametros contador = new ConsultaComParametros();

        // Prefixing the shared base text with a COUNT turns it into the total-records query.
        contador.concatenar(" SELECT COUNT(grupoLocal.codigo) ");
        contador.concatenar(consulta);

        Long resultado = (Long) conexao.buscarResultadoUnico(contador);

        // A null count falls back to 0, so Pagina always receives a number.
        Long numeroRegistros = resultado == null ? 0 : resultado;

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();

        consultaPaginada.concatenar(" SELECT grupoLocal ");
        consultaPaginada.concatenar(consulta);
        // orderBy is appended as given after the WHERE text and filter, so it must be a complete
        // ORDER BY clause or empty.
        consultaPaginada.concatenar(orderBy);

        List<GrupoLocalTramitacaoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    public GrupoLocalTramitacaoModel buscarGrupoLocalTramitacaoPorIdGrupo(UUID idGrupoLocalTramitacao) {
        return conexao.buscar(GrupoLocalTramitacaoModel.class, idGrupoLocalTramitacao);
    }

    public void excluir(GrupoLocalTramitacaoModel grupoLocalTramitacao) {

        conexao.excluir(grupoLocalTramitacao);
    }

    public void excluirLogicamente(GrupoLocalTramitacaoModel grupoLocalTramitacao) {

        conexao.excluirLogicamente(grupoLocalTramitacao);
    }

    public void reverterExclusaoLogica(GrupoLocalTramitacaoModel grupoLocalTramitacao) {

        conexao.reverterExclusaoLogica(grupoLocalTramitacao);
    }

    public List<GrupoLocalTramitacaoModel> listarGrupoLocalTramitacaoPorIdCliente(UUID idCliente) {

        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT grupoLocal ");
        consulta.concatenar("FROM GrupoLocalTramitacaoModel grupoLocal ");

        consulta.concatenar("WHERE grupoLocal.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscar(consulta);

    }

    /**
     * Matches both codigo and idCliente, so the same codigo under another client is never
     * returned.
     */
    public GrupoLocalTramitacaoModel buscarGrupoLocalTramitacaoPorCodigo(UUID idCliente, Integer codigo) {

        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT grupoLocal ");
        consulta.concatenar("FROM GrupoLocalTramitacaoModel grupoLocal ");

        consulta.concatenar("WHERE grupoLocal.codigo = :codigo ");
        consulta.concatenar("AND grupoLocal.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.adicionarParametro("codigo", codigo);

        return (GrupoLocalTramitacaoModel) conexao.buscarResultadoUnico(consulta);
    }

    public List<GrupoLocalTramitacaoModel> listarGrupoLocalTramitacaoPorIdClienteEIdLocalTramitacao(UUID idCliente, UUID idLocalTramitacao) {

        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT grupoLocal ");
        consulta.concatenar("FROM GrupoLocalTramitacaoModel grupoLocal ");
        // The inner join over the locaisTramitacao association drops groups that have no
        // locations. A group is returned when it contains the given location, so one location can
        // yield several groups.
        consulta.concatenar("INNER JOIN grupoLocal.locaisTramitacao local ");

        consulta.concatenar("WHERE grupoLocal.idCliente = :idCliente ");
        consulta.concatenar("AND local.idLocalTramitacao = :idLocalTramitacao ");

        consulta.adicionarParametro("idCliente", idCliente);
        consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);

        return conexao.buscar(consulta);
    }
}
