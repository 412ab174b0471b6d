/*
 * Stores and updates process log entries and builds the report queries over them.
 * consultaSqlLogsComFiltros produces a native FROM/WHERE fragment over logProcesso joined to
 * processo, scoped to one client and narrowed by optional filters. buscarLogsPaginado and
 * buscarLogs prepend the same seven-column select list and map each row into a RelatorioLogVO by
 * position, and the paginated path also reuses the fragment for a COUNT. buscarUsuariosComLogs
 * runs its own client-scoped query.
 */
package br.com.seltebex.tramitacaoprocesso.model.logprocesso;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;
import br.com.seltebex.tramitacaoprocesso.controller.log.FiltrosLogProcesso;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.controller.log.RelatorioLogVO;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LogProcessoDAO {
    private Conexao conexao;

    public LogProcessoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    public LogProcessoModel gravar(LogProcessoModel logModel) {
        return (LogProcessoModel) conexao.inserirSemLogAtualizacao(logModel);
    }

    public LogProcessoModel atualizar(LogProcessoModel logModel) {
        return conexao.atualizar(logModel);
    }

    public LogProcessoModel buscar(UUID id) {
        return conexao.buscar(LogProcessoModel.class, id);
    }

    /**
     * Returns a fragment that starts at FROM with no SELECT, so callers must prepend a column
     * list; when filtros is null, or all its fields are null, the client is the only condition.
     */
    public ConsultaComParametros consultaSqlLogsComFiltros(UUID idCliente, FiltrosLogProcesso filtros) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM logProcesso log");
        consulta.concatenar(" JOIN processo ON processo.idProcesso = log.idProcesso ");
        consulta.concatenar(" WHERE processo.idCliente = :idCliente ");
        // Identifiers are bound as strings, matching the uuid-char mapping on LogProcessoModel and
        // the String casts used when rows are read back.
        consulta.adicionarParametro("idCliente", idCliente.toString());

        if (filtros != null) {
            if (filtros.getDataInicio() != null) {
                consulta.concatenar(" AND log.data >= :dataInicio ");
                consulta.adicionarParametro("dataInicio", filtros.getDataInicio());
            }

            if (filtros.getDataFinal() != null) {
                consulta.concatenar(" AND log.data <= :dataFinal ");
                // The final date is passed through TreatDate.ajustaHoraPara23e59 rather than bound
                // as given, and the comparison is inclusive.
                consulta.adicionarParametro("dataFinal", TreatDate.ajustaHoraPara23e59(filtros.getDataFinal()));
            }

            if (filtros.getIdUsuario() != null) {
                consulta.concatenar(" AND log.idUsuario = :idUsuario ");
                consulta.adicionarParametro("idUsuario", filtros.getIdUsuario().toString());
            }

            if (filtros.getNumProcesso() != null) {
                consulta.concatenar(" AND processo.codigo = :codigo ");
                consulta.adicionarParametro("codigo", filtros.getNumProcesso());
            }

            if (filtros.getExercicio() != null) {
                consulta.concatenar(" AND processo.exercicio = :exercicio ");
                consulta.adicionarParametro("exercicio", filtros.getExercicio());
            }
        }
        return consulta;
    }

    public Pagina<RelatorioLogVO> buscarLogsPaginado(UUID idCliente, FiltrosLogProcesso filtros, Integer numeroPaginaAtual,
            Integer registrosPorPagina, String orderBy) {

        // The filtered fragment is built once and appended to both the count query and the page
        // query, so both apply the same conditions.
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(this.consultaSqlLogsComFiltros(idCliente, filtros));

        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(log.idLogProcesso) ");
        contador.concatenar(consulta);
        // numeroRegistros is the total across all pages, with no ordering or paging applied, and
        // is later handed to Pagina as a Number.
        Object numeroRegistros = conexao.buscarResultadoUnicoNativo(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(
                " SELECT log.idUsuario, log.acao, log.data, processo.codigo, processo.exercicio, log.idLogProcesso, log.nomeUsuario  ");
        consultaPaginada.concatenar(consulta);

        // orderBy is appended as given after the WHERE conditions and nothing else adds an ORDER
        // BY here, so it must be a complete clause.
        consultaPaginada.concatenar(orderBy);
        List<Object> resultados = conexao.buscarPaginadaSqlNativo(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
        List<RelatorioLogVO> logs = new ArrayList<>();

        // Indices follow the select list: 0 idUsuario and 5 idLogProcesso are text parsed to UUID,
        // 1 is the acao name resolved with valueOf, 2 the timestamp, 3 and 4 codigo and exercicio,
        // 6 nomeUsuario. A null idUsuario, or an acao with no matching constant, makes the mapping
        // throw.
        for (Object resultado : resultados) {
            Object[] item = (Object[]) resultado;
            RelatorioLogVO log = new RelatorioLogVO(UUID.fromString((String) item[0]), LogProcessoAcoes.valueOf((String) item[1]),
                    (java.sql.Timestamp) item[2], (Integer) item[3], (Integer) item[4], UUID.fromString((String) item[5]),
                    (String) item[6]);
            logs.add(log);
        }
        return new Pagina<>(logs, (Number) numeroRegistros);
    }

    /**
     * Same query and row mapping as buscarLogsPaginado, but unpaged, without a count and always
     * newest first.
     */
    public List<RelatorioLogVO> buscarLogs(UUID idCliente, FiltrosLogProcesso filtros) {
        ConsultaComParametros consultaSql = new ConsultaComParametros();
        consultaSql.concatenar(this.consultaSqlLogsComFiltros(idCliente, filtros));

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(
                " SELECT log.idUsuario, log.acao, log.data, processo.codigo, processo.exercicio, log.idLogProcesso, log.nomeUsuario  ");
        consulta.concatenar(consultaSql);
        consulta.concatenar(" ORDER BY log.data DESC ");
        List<Object> resultados = conexao.buscarSqlNativo(consulta);
        List<RelatorioLogVO> logs = new ArrayList<>();

        for (Object resultado : resultados) {
            Object[] item = (Object[]) resultado;
            RelatorioLogVO log = new RelatorioLogVO(UUID.fromString((String) item[0]), LogProcessoAcoes.valueOf((String) item[1]),
                    (java.sql.Timestamp) item[2], (Integer) item[3], (Integer) item[4], UUID.fromString((String) item[5]),
                    (String) item[6]);
            logs.add(log);
        }
        return logs;
    }

    public List<OpcaoParaSelect> buscarUsuariosComLogs(UUID idCliente) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT log.idUsuario, log.nomeUsuario  ");
        consulta.concatenar(" FROM logProcesso log");
        consulta.concatenar(" JOIN processo ON processo.idProcesso = log.idProcesso ");
        consulta.concatenar(" WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente.toString());
        // Grouping gives one option per distinct idUsuario and name pair, so a user logged under
        // two different names appears twice.
        consulta.concatenar(" GROUP BY log.idUsuario, log.nomeusuario ");
        List<Object> resultados = conexao.buscarSqlNativo(consulta);
        List<OpcaoParaSelect> retorno = new ArrayList<>();

        for (Object usuario : resultados) {
            Object[] item = (Object[]) usuario;
            retorno.add(new OpcaoParaSelect((String) item[0], (String) item[1]));
        }
        return retorno;
    }
}
