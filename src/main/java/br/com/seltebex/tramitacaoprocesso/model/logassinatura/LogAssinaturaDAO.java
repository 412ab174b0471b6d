/*
 * Writes signature log entries and reads back their creation times through the Conexao given at
 * construction. Inserts go through inserirSemLogAtualizacao, and the lookup runs an entity query
 * on LogAssinaturaModel filtered by person, document, status and a lower time bound.
 */
package br.com.seltebex.tramitacaoprocesso.model.logassinatura;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

public class LogAssinaturaDAO {

    private Conexao conexao;

    public LogAssinaturaDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * The cast assumes the connection returns the same entity type it was given; the id is
     * generated by the UUID generator on insert.
     */
    public LogAssinaturaModel gravar(LogAssinaturaModel logModel) {
        return (LogAssinaturaModel) this.conexao.inserirSemLogAtualizacao(logModel);
    }

    /**
     * Uses entity and field names, not table columns; desde is inclusive, so a row created exactly
     * at desde is returned, and rows come newest first, so the list size is the number of matching
     * entries in the window.
     */
    public List<Timestamp> listarDatasPorStatusDesde(UUID idPessoa, UUID idDocumento, String status, Timestamp desde) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT registro.dataCriacao ");
        consulta.concatenar("  FROM LogAssinaturaModel registro ");
        consulta.concatenar(" WHERE registro.idPessoa = :idPessoa ");
        consulta.concatenar("   AND registro.idDocumento = :idDocumento ");
        consulta.concatenar("   AND registro.status = :status ");
        consulta.concatenar("   AND registro.dataCriacao >= :desde ");
        consulta.concatenar(" ORDER BY registro.dataCriacao DESC ");

        consulta.adicionarParametro("idPessoa", idPessoa);
        consulta.adicionarParametro("idDocumento", idDocumento);
        consulta.adicionarParametro("status", status);
        consulta.adicionarParametro("desde", desde);

        return this.conexao.buscar(consulta);
    }

}
