/*
 * Data access for the rows that link a process flow type code to a flow type group, always scoped
 * by client. Each method builds an HQL statement in a ConsultaComParametros by appending text
 * fragments and binding named parameters in step. It then hands the statement to the shared
 * Conexao to run as a list query, a single-result query or a bulk statement. Queries go through
 * TipoFluxoGrupoModel in both directions: from a group to its flow types or their codes, and from
 * one or more type codes to their groups. gravar chooses insert or update by whether the entity
 * already has an id.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;

import java.util.List;
import java.util.UUID;

public class TipoFluxoGrupoDAO {

    /**
     * Supplied by the caller and used by every method; nothing here opens, commits or closes it,
     * so transaction boundaries belong to whoever owns the Conexao.
     */
    private Conexao conexao;

    public TipoFluxoGrupoDAO(final Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * A null idTipoFluxoGrupo marks a new row, so it goes to insert and the entity's generator
     * fills the UUID; any non-null id goes to update. Callers should keep the returned object,
     * which is the result of the connection call cast to the entity type.
     */
    public TipoFluxoGrupoModel gravar(final TipoFluxoGrupoModel tipoFluxoGrupo) {
        if (tipoFluxoGrupo.getIdTipoFluxoGrupo() == null) {
            return (TipoFluxoGrupoModel) this.conexao.inserir(tipoFluxoGrupo);
        } else {
            return (TipoFluxoGrupoModel) this.conexao.atualizar(tipoFluxoGrupo);
        }
    }

    /**
     * Removes all links of the given group for the client in one statement, without loading the
     * entities first.
     */
    public void excluirTipoFluxoGrupoPorIdClienteEIdGrupoTipoFluxoProcesso(
            final UUID idCliente, final UUID idGrupoTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("DELETE FROM TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar("WHERE tipoFluxoGrupo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(
                "AND tipoFluxoGrupo.idGrupoTipoFluxoProcesso = :idGrupoTipoFluxoProcesso ");
        consulta.adicionarParametro("idGrupoTipoFluxoProcesso", idGrupoTipoFluxoProcesso);
        this.conexao.executarHql(consulta);
    }

    /**
     * Returns the raw link rows of one group, while the next three methods return the linked flow
     * types or their codes.
     */
    public List<TipoFluxoGrupoModel> listarTipoFluxoGrupoPorIdClienteEIdGrupoTipoFluxoProcesso(
            final UUID idCliente, final UUID idGrupoTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipoFluxoGrupo ");
        consulta.concatenar("FROM TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar("WHERE tipoFluxoGrupo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(
                "AND tipoFluxoGrupo.idGrupoTipoFluxoProcesso = :idGrupoTipoFluxoProcesso ");
        consulta.adicionarParametro("idGrupoTipoFluxoProcesso", idGrupoTipoFluxoProcesso);
        return this.conexao.buscar(consulta);
    }

    /**
     * Joins each link to the flow type that shares both its code and its client, so a code used by
     * another client cannot match. Only types whose versao equals 1 are kept; without that filter,
     * a code stored in rows with several versao values would come back once per row.
     */
    public List<TipoFluxoProcessoModel> listarTipoFluxoProcessoModelPorIdClienteEIdGrupoTipoFluxoProcesso(
            final UUID idCliente, final UUID idGrupoTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("JOIN TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar("ON tipoFluxoGrupo.codigoTipoFluxoProcesso = tipo.codigo ");
        consulta.concatenar("AND tipoFluxoGrupo.idCliente = tipo.idCliente ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(
                "AND tipoFluxoGrupo.idGrupoTipoFluxoProcesso = :idGrupoTipoFluxoProcesso ");
        consulta.adicionarParametro("idGrupoTipoFluxoProcesso", idGrupoTipoFluxoProcesso);
        consulta.concatenar("AND tipo.versao = 1 ");
        return this.conexao.buscar(consulta);
    }

    /**
     * Uses the same join as the previous method but drops the versao filter, keeping types with
     * ativo 'S' and interno 'N' instead. Because versao is not restricted here, a type code held
     * by several matching rows can appear more than once.
     */
    public List<TipoFluxoProcessoModel> listarTipoFluxoProcessoModelAtivoEExternoPorIdClienteEIdGrupoTipoFluxoProcesso(
            final UUID idCliente, final UUID idGrupoTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("JOIN TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar("ON tipoFluxoGrupo.codigoTipoFluxoProcesso = tipo.codigo ");
        consulta.concatenar("AND tipoFluxoGrupo.idCliente = tipo.idCliente ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(
                "AND tipoFluxoGrupo.idGrupoTipoFluxoProcesso = :idGrupoTipoFluxoProcesso ");
        consulta.adicionarParametro("idGrupoTipoFluxoProcesso", idGrupoTipoFluxoProcesso);
        consulta.concatenar("AND tipo.ativo = 'S' ");
        consulta.concatenar("AND tipo.interno = 'N' ");
        return this.conexao.buscar(consulta);
    }

    /**
     * Projects only tipo.codigo under the same filters as
     * listarTipoFluxoProcessoModelPorIdClienteEIdGrupoTipoFluxoProcesso, so it yields one code per
     * type that method returns.
     */
    public List<Integer> listarCodigoTipoFluxoGrupoPorIdClienteEIdGrupoTipoFluxoProcesso(
            final UUID idCliente, final UUID idGrupoTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo.codigo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("JOIN TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar("ON tipoFluxoGrupo.codigoTipoFluxoProcesso = tipo.codigo ");
        consulta.concatenar("AND tipoFluxoGrupo.idCliente = tipo.idCliente ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(
                "AND tipoFluxoGrupo.idGrupoTipoFluxoProcesso = :idGrupoTipoFluxoProcesso ");
        consulta.adicionarParametro("idGrupoTipoFluxoProcesso", idGrupoTipoFluxoProcesso);
        consulta.concatenar("AND tipo.versao = 1 ");
        return this.conexao.buscar(consulta);
    }

    /**
     * Works in the reverse direction: it finds the groups a single type code is linked to,
     * matching link and group on both the group id and the client.
     */
    public List<GrupoTipoFluxoProcessoModel> listarGrupoTipoFluxoModelPorIdClienteECodigoTipoFluxoProcesso(
            final UUID idCliente, final Integer codigoTipoFluxoProcesso,
            final SimNao mostrarGrupo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT grupoTipo ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("JOIN TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar(
                "ON tipoFluxoGrupo.idGrupoTipoFluxoProcesso = grupoTipo.idGrupoTipoFluxoProcesso ");
        consulta.concatenar("AND tipoFluxoGrupo.idCliente = grupoTipo.idCliente ");
        consulta.concatenar("WHERE grupoTipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(
                "AND tipoFluxoGrupo.codigoTipoFluxoProcesso = :codigoTipoFluxoProcesso ");
        consulta.adicionarParametro("codigoTipoFluxoProcesso", codigoTipoFluxoProcesso);

        // A null mostrarGrupo leaves the flag out, so groups come back whatever its value; a
        // non-null value adds the condition and its binding together, keeping the text and the
        // parameters in step.
        if (mostrarGrupo != null) {
            consulta.concatenar(" AND grupoTipo.mostrarGrupo = :mostrarGrupo ");
            consulta.adicionarParametro("mostrarGrupo", mostrarGrupo);
        }

        return this.conexao.buscar(consulta);
    }

    /**
     * Overload that takes many codes at once. There is no DISTINCT, so a group linked to several
     * of the given codes is returned once per link; for example, codes [3, 5] both linked to group
     * G yield G twice.
     */
    public List<GrupoTipoFluxoProcessoModel> listarGrupoTipoFluxoModelPorIdClienteECodigoTipoFluxoProcesso(
            final UUID idCliente, final List<Integer> codigosTiposFluxoProcesso) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT grupoTipo ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("JOIN TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar(
                "ON tipoFluxoGrupo.idGrupoTipoFluxoProcesso = grupoTipo.idGrupoTipoFluxoProcesso ");
        consulta.concatenar("AND tipoFluxoGrupo.idCliente = grupoTipo.idCliente ");
        consulta.concatenar("WHERE grupoTipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar(
                "AND tipoFluxoGrupo.codigoTipoFluxoProcesso IN (:codigosTiposFluxoProcesso) ");
        consulta.adicionarParametro("codigosTiposFluxoProcesso", codigosTiposFluxoProcesso);

        return this.conexao.buscar(consulta);
    }

    /**
     * Counts joined link and group pairs rather than distinct groups, so the result equals the
     * number of links the code has to groups of that client. Filtering on tipoFluxoGrupo.idCliente
     * matches filtering on the group, because the join already requires both client ids to be
     * equal.
     */
    public Long buscarTotalGrupoTipoFluxoProcessoPorIdClienteECodigoTipoFluxoProcesso(
            final UUID idCliente, final Integer codigoTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COUNT(grupoTipo) ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("JOIN TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar(
                "ON tipoFluxoGrupo.idGrupoTipoFluxoProcesso = grupoTipo.idGrupoTipoFluxoProcesso ");
        consulta.concatenar("AND tipoFluxoGrupo.idCliente = grupoTipo.idCliente ");
        consulta.concatenar("WHERE tipoFluxoGrupo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(
                "AND tipoFluxoGrupo.codigoTipoFluxoProcesso = :codigoTipoFluxoProcesso ");
        consulta.adicionarParametro("codigoTipoFluxoProcesso", codigoTipoFluxoProcesso);
        // HQL COUNT yields a Long, which is why the single result can be cast directly.
        return (Long) this.conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Bulk removal of the links for one type code across all of the client's groups; it is the
     * counterpart of the delete by group above.
     */
    public void excluirTipoFluxoGrupoPorIdClienteECodigoTipoFluxoProcesso(
            final UUID idCliente, final Integer codigoTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("DELETE FROM TipoFluxoGrupoModel tipoFluxoGrupo ");
        consulta.concatenar("WHERE tipoFluxoGrupo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(
                "AND tipoFluxoGrupo.codigoTipoFluxoProcesso = :codigoTipoFluxoProcesso ");
        consulta.adicionarParametro("codigoTipoFluxoProcesso", codigoTipoFluxoProcesso);
        this.conexao.executarHql(consulta);
    }
}
