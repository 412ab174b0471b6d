package br.com.seltebex.tramitacaoprocesso.model.log;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

/**
 * Reads the audit log (LOG and its changed fields in LOGCAMPO, updates 001 and 002).
 */
public class LogDAO {

    private Conexao conexao;

    public LogDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * One Object[] row per changed field (or per action without fields) of the user between the two
     * instants, oldest first. The positions are those LogControlador reads: 1 user, 8 action,
     * 9 date, 10 time (HH24:MI:SS), 11 table, 12 ip, 13 primary key, 15 field, 16 old value,
     * 17 new value; the other positions are not kept in this log and come back null.
     */
    public List<Object> listarLogPorIdClienteEIdUsuario(UUID idUsuario, Timestamp dataInicial, Timestamp dataFinal) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT NULL AS LOGIN, log.IDUSUARIO, NULL AS NOMEOPERADOR, NULL AS CODENTIDADE, ");
        consulta.concatenar(" NULL AS EXERCICIO, NULL AS DATAULTIMOACESSO, NULL AS HORAULTIMOACESSO, NULL AS LOGADO, ");
        consulta.concatenar(" log.ACAO, log.DATA, TO_CHAR(log.DATA, 'HH24:MI:SS') AS HORA, log.NOMETABELA, log.IP, ");
        consulta.concatenar(" log.VALORCHAVEPRIMARIA, NULL AS TITULO, campo.NOMECAMPO, campo.VALORANTERIOR, campo.VALORNOVO ");
        consulta.concatenar(" FROM LOG log ");
        consulta.concatenar(" LEFT JOIN LOGCAMPO campo ON campo.IDLOG = log.IDLOG ");
        consulta.concatenar(" WHERE log.IDUSUARIO = :idUsuario ");
        consulta.concatenar(" AND log.DATA BETWEEN :dataInicial AND :dataFinal ");
        consulta.concatenar(" ORDER BY log.DATA ");

        consulta.adicionarParametro("idUsuario", idUsuario.toString());
        consulta.adicionarParametro("dataInicial", dataInicial);
        consulta.adicionarParametro("dataFinal", dataFinal);

        return conexao.buscarSqlNativo(consulta);
    }

}
