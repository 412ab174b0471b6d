/*
 * Reads and writes location records through a Conexao: a paged, filtered listing of
 * Scp55LocalExercicioModel, single lookups, and saves of LocalRefScpModel. LocalRefScpModel rows
 * are kept in a static map keyed by idLocalExercicio and shared by every LocalDAO instance.
 * carregarCache fills it with one client's rows while it is empty,
 * buscarLocalPorIdLocalExercicioEIdCliente reads it and falls back to the database, and gravar
 * writes into it after each save. The paged listing rewrites the caller's filter and order text
 * into HQL paths, then runs a count query and a page query over the same WHERE clause.
 */
package br.com.seltebex.tramitacaoprocesso.model.local;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalDAO {

    private Conexao conexao;
    /**
     * Keyed only by idLocalExercicio, so rows of different clients with the same id replace each
     * other; readers compare idCliente before using an entry.
     */
    private static final Map<Integer, LocalRefScpModel> localRefScp = Collections.synchronizedMap(new HashMap<>());
    /**
     * Start of the one-hour window that deveAtualizarCache compares with the current time.
     */
    private static long dataUltimaBuscaEmMillis = 0L;
    private static final long UMA_HORA_EM_MILLIS = 3600000L;

    public LocalDAO(final Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Returns one page plus the total match count for entity codEntidade. filter and orderBy are
     * HQL fragments appended after rewriting, so neither may be null (replace runs on them first),
     * filter must begin with AND and orderBy with ORDER BY or be empty.
     */
    public Pagina<Scp55LocalExercicioModel> listarLocalPaginadoPorIdClienteEPaginaERegistroPorPagina(final Integer codEntidade, final Integer numeroPaginaAtual, final Integer registrosPorPagina, String orderBy, String filter, final List<Integer> idsLocalExercicio) {
        // Maps the caller's column names to HQL paths, e.g. "AND UPPER(local) LIKE UPPER('%A%')"
        // becomes "AND UPPER(localExercicio.local.nome) LIKE UPPER('%A%')"; replace is
        // case-sensitive, so the inserted "localExercicio" is not rewritten again by the
        // "exercicio" step.
        filter = filter.replace("UPPER(local)", "UPPER(localExercicio.local.nome)");
        filter = filter.replace("exercicio", "localExercicio.exercicio");
        filter = filter.replace("codigo", "localExercicio.idLocalExercicio");
        filter = filter.replace("AND localExercicio.idLocalExercicio = ''", "");

        // Same renames for ordering, e.g. "ORDER BY local ASC" becomes "ORDER BY
        // localExercicio.local.nome ASC".
        orderBy = orderBy.replace("local", "localExercicio.local.nome");
        orderBy = orderBy.replace("exercicio", "localExercicio.exercicio");
        orderBy = orderBy.replace("codigo", "localExercicio.idLocalExercicio");

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM Scp55LocalExercicioModel localExercicio ");
        consulta.concatenar(" WHERE localExercicio.local.pk.codEntidade = :codEntidade ");
        consulta.adicionarParametro("codEntidade", codEntidade);

        if (filter != null && !filter.isBlank()) {
            // ativo is expressed as membership in idsLocalExercicio: 'S' keeps listed ids, 'N'
            // excludes them; the list is bound only when one of these clauses is present, and only
            // the first match is rewritten.
            if (filter.contains("AND UPPER(ativo) = UPPER('S')")) {
                filter = filter.replace("AND UPPER(ativo) = UPPER('S')", "AND localExercicio.idLocalExercicio IN ( :idsLocalExercicio )");
                consulta.adicionarParametro("idsLocalExercicio", idsLocalExercicio);
            } else if (filter.contains("AND UPPER(ativo) = UPPER('N')")) {
                filter = filter.replace("AND UPPER(ativo) = UPPER('N')", "AND localExercicio.idLocalExercicio NOT IN ( :idsLocalExercicio )");
                consulta.adicionarParametro("idsLocalExercicio", idsLocalExercicio);
            }
            consulta.concatenar(filter);
        }

        // Counts over the same FROM and WHERE text, so the total agrees with the filtered page.
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(localExercicio.idLocalExercicio) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT localExercicio ");
        consultaPaginada.concatenar(consulta);
        // Ordering goes only on the page query; the count does not need it.
        consultaPaginada.concatenar(orderBy);

        List<Scp55LocalExercicioModel> listaConsulta = (List<Scp55LocalExercicioModel>) conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    /**
     * Serves from the shared map when the entry belongs to idCliente and deveAtualizarCache is
     * false; otherwise queries by client and id, and returns null if no row exists, even when the
     * map held another client's entry.
     */
    public synchronized LocalRefScpModel buscarLocalPorIdLocalExercicioEIdCliente(final Integer idLocalExercicio, final UUID idCliente) {
        carregarCache(idCliente);

        LocalRefScpModel item = localRefScp.get(idLocalExercicio);
        if (item == null || !item.getIdCliente().equals(idCliente) || deveAtualizarCache()) {
            ConsultaComParametros consulta = new ConsultaComParametros();
            consulta.concatenar(" SELECT local ");
            consulta.concatenar(" FROM LocalRefScpModel local ");
            consulta.concatenar(" WHERE local.idCliente = :idCliente ");
            consulta.adicionarParametro("idCliente", idCliente);
            consulta.concatenar(" AND local.idLocalExercicio = :idLocalExercicio ");
            consulta.adicionarParametro("idLocalExercicio", idLocalExercicio);

            item = (LocalRefScpModel) conexao.buscarResultadoUnico(consulta);
            if (item != null) {
                // Stores the fresh row so later calls for the same id can use the map.
                localRefScp.put(item.getIdLocalExercicio(), item);
            }
        }

        return item;
    }

    /**
     * Inserts when idLocalRefScp is null, otherwise updates, and returns Conexao's result.
     */
    public LocalRefScpModel gravar(final LocalRefScpModel local) {
        LocalRefScpModel localRetrono;
        if (local.getIdLocalRefScp() == null) {
            localRetrono = (LocalRefScpModel) conexao.inserir(local);
        } else {
            localRetrono = (LocalRefScpModel) conexao.atualizar(local);
        }

        // The map receives the argument, not localRetrono, under its idLocalExercicio.
        localRefScp.put(local.getIdLocalExercicio(), local);

        return localRetrono;
    }

    /**
     * Reads straight from the database; the shared map is not used.
     */
    public Scp55LocalExercicioModel buscarLocalPorIdLocalExercicio(final Integer idLocalExercicio) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT local ");
        consulta.concatenar(" FROM Scp55LocalExercicioModel local ");
        consulta.concatenar(" WHERE local.idLocalExercicio = :idLocalExercicio ");
        consulta.adicionarParametro("idLocalExercicio", idLocalExercicio);

        return (Scp55LocalExercicioModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Loads only idCliente's rows, and only while the map is empty; later calls for other clients
     * leave it unchanged.
     */
    private synchronized void carregarCache(UUID idCliente) {
        if (localRefScp.isEmpty()) {
            ConsultaComParametros consulta = new ConsultaComParametros();
            consulta.concatenar(" SELECT local ");
            consulta.concatenar(" FROM LocalRefScpModel local ");
            consulta.concatenar(" WHERE local.idCliente = :idCliente ");
            consulta.adicionarParametro("idCliente", idCliente);

            List<LocalRefScpModel> lista = (List<LocalRefScpModel>) conexao.buscar(consulta);

            // Checked again after the query because another LocalDAO instance, locked separately,
            // may have filled the shared map meanwhile.
            if (localRefScp.isEmpty()) {
                for (LocalRefScpModel item : lista) {
                    localRefScp.put(item.getIdLocalExercicio(), item);
                }
            }
        }
    }

    /**
     * Returns only the ids of rows whose ativo is 'S'.
     */
    public List<Integer> listarIdsLocalExercicioAtivosPorIdCliente(final UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT local.idLocalExercicio ");
        consulta.concatenar(" FROM LocalRefScpModel local ");
        consulta.concatenar(" WHERE local.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(" AND local.ativo = 'S' ");

        return (List<Integer>) conexao.buscar(consulta);
    }

    public LocalRefScpModel buscarLocalPorIdLocalRefScp(final UUID idLocalRefScp) {
        // Looks up by primary key through Conexao.
        return (LocalRefScpModel) conexao.buscar(LocalRefScpModel.class, idLocalRefScp);
    }

    /**
     * True when the map is empty or more than 3600000 ms (one hour) have passed since
     * dataUltimaBuscaEmMillis.
     */
    private static boolean deveAtualizarCache() {
        if (localRefScp.isEmpty()) {
            return true;
        }

        if (new Date().getTime() > dataUltimaBuscaEmMillis + UMA_HORA_EM_MILLIS) {
            return true;
        }

        return false;
    }
}
