/*
 * Reads and writes ProcessoRequerenteModel rows through the Conexao passed to the constructor.
 * Each query is built with ConsultaComParametros by appending JPQL fragments and binding named
 * parameters. It is then sent to buscar for a list or to buscarResultadoUnico for one object. The
 * lookups differ only in their WHERE clause: by process id, optionally narrowed by the principal
 * flag 'S' or 'N', or by cpfCnpj. gravar chooses between insert and update from whether the id is
 * already set.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ProcessoRequerenteDAO {
    /**
     * Shared by every method, set once in the constructor and not checked for null here.
     */
    private Conexao conexao;

    public ProcessoRequerenteDAO(final Conexao conexao) {
        this.conexao = conexao;
    }


    /**
     * Fetches the principal requerentes of several processes in one query. The query has no ORDER
     * BY, so results come back neither sorted nor grouped by process.
     */
    public List<ProcessoRequerenteModel> buscarRequerentesPrincipaisPorIdsProcesso(final Collection<UUID> idsProcesso) {
        // Null or empty input returns a fresh empty list without touching the database, which also
        // avoids running an IN over an empty collection.
        if (idsProcesso == null || idsProcesso.isEmpty()) {
            return new ArrayList<>();
        }

        final ConsultaComParametros consulta = new ConsultaComParametros();

        // Each fragment carries its own trailing space, so the pieces stay separated if concatenar
        // adds no separator between them.
        consulta.concatenar("SELECT requerente ");
        consulta.concatenar("FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("WHERE requerente.processo.idProcesso IN :idsProcesso ");
        consulta.concatenar("  AND requerente.principal = 'S' ");
        consulta.adicionarParametro("idsProcesso", idsProcesso);

        return this.conexao.buscar(consulta);
    }

    /**
     * @return ProcessoRequerente PRINCIPAL do processo selecionado
     */
    public ProcessoRequerenteModel buscarProcessoRequerentePrincipalPorIdProcesso(final UUID idProcesso) {
        // Expects at most one row flagged principal 'S' per process, because the result is read as
        // a single object and cast to the entity type.
        final ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT requerente ");
        consulta.concatenar("FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("WHERE requerente.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND requerente.principal = 'S' ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoRequerenteModel) this.conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Lista todos os requerentes principais + adicionais do processo
     */
    public List<ProcessoRequerenteModel> buscarProcessoRequerentePorIdProcesso(final UUID idProcesso) {
        // Unlike the other single-process lookups, this adds no condition on principal, so
        // principal and additional requerentes come back together.
        final ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT requerente ");
        consulta.concatenar("FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("WHERE requerente.processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return this.conexao.buscar(consulta);
    }

    /**
     * Returns only the requerentes flagged 'N', the counterpart of the principal lookups above.
     */
    public List<ProcessoRequerenteModel> listarProcessoRequerenteAdicionalPorIdProcesso(final UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT requerente ");
        consulta.concatenar("FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("WHERE requerente.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND requerente.principal = 'N' ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return this.conexao.buscar(consulta);
    }

    public ProcessoRequerenteModel gravar(final ProcessoRequerenteModel processoRequerente) {
        // A null id means the entity was never persisted, since the UUID is generated on insert.
        // New rows go through inserirSemLogAtualizacao and existing ones through atualizar, and
        // the returned object is cast back.
        if (null == processoRequerente.getIdProcessoRequerente()) {
            return (ProcessoRequerenteModel) this.conexao.inserirSemLogAtualizacao(processoRequerente);
        }
        else {
            return (ProcessoRequerenteModel) this.conexao.atualizar(processoRequerente);
        }
    }

    public void excluir(final ProcessoRequerenteModel processoRequerente) {
        this.conexao.excluir(processoRequerente);
    }

    /**
     * None of the queries in this class sets a condition on dataExclusao.
     */
    public void excluirLogicamente(final ProcessoRequerenteModel processoRequerente) {
        this.conexao.excluirLogicamente(processoRequerente);
    }

    /**
     * Matches cpfCnpj exactly as passed, so it must be in the same form as stored. It expects at
     * most one matching requerente per process.
     */
    public ProcessoRequerenteModel buscarProcessoRequerentePorIdProcessoECpfCnpj(final UUID idProcesso, final String cpfCnpj) {
        final ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT requerente ");
        consulta.concatenar("FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("WHERE requerente.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND requerente.cpfCnpj = :cpfCnpj ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("cpfCnpj",    cpfCnpj);

        return (ProcessoRequerenteModel) this.conexao.buscarResultadoUnico(consulta);
    }
}
