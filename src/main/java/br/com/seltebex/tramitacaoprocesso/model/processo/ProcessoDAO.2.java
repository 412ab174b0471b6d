package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

/**
 * Every query here is built by appending fragments to a ConsultaComParametros and binding named
 * parameters separately, so values never enter the query text. Each fragment ends with a space so
 * the next one is not glued onto its last token.
 */
public class ProcessoDAO {

    private Conexao conexao;

    /**
     * Returns the occurrences of one process at one stage, oldest first by dataOcorrencia.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdProcessoEidEtapa(UUID idProcesso,
                                                                                       UUID idEtapa) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.etapaProcesso.idEtapaProcesso = :idEtapa ");
        consulta.concatenar("ORDER BY ocorrencia.dataOcorrencia ASC ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("idEtapa", idEtapa);

        return conexao.buscar(consulta);
    }

    /**
     * Filters on codigo alone, with no process condition, so occurrences with that code from every
     * process are returned.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaAnteriorPorCodigo(Integer codigo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.codigo = :codigo ");


        consulta.adicionarParametro("codigo", codigo);

        return conexao.buscar(consulta);
    }

    /**
     * There is no ORDER BY, so the database decides the order of the list.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorId(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    /**
     * Returns the first row matching the pair of process and occurrence code.
     */
    public ProcessoOcorrenciaModel buscarProcessoOcorrenciaProIdProcessoECodigo(UUID idProcesso, Integer codigo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("AND ocorrencia.codigo = :codigo ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("codigo", codigo);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * COALESCE turns the empty-set MAX into 0. A process with no occurrences yields 0 instead of
     * null, and one with codes 1, 2 and 5 yields 5.
     */
    public Integer buscarUltimoCodigoOcorrenciaPorIdProcesso(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(ocorrencia.codigo),0) ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Ascending order plus first result gives the lowest code. Rows with situacao 'EXCLUIDO' are
     * not filtered here, unlike the query below.
     */
    public ProcessoOcorrenciaModel buscarPrimeiraOcorrenciaPorIdProcesso(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("ORDER BY ocorrencia.codigo ASC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    public ProcessoOcorrenciaModel buscarUltimaOcorrenciaPorIdProcesso(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        // The literal must match the stored situacao text exactly, or excluded occurrences would
        // count as the latest.
        consulta.concatenar("AND ocorrencia.situacao != 'EXCLUIDO' ");
        // Descending order with buscarPrimeiroResultado picks the highest remaining code.
        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    public List<ProcessoOcorrenciaModel> buscarUltimasOcorrenciasProcessos() {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia.i MAX(ocorrencia.codigo) ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.situacao != 'EXCLUIDO' ");
        consulta.concatenar("GROUP BY ocorrencia.processo.idProcesso");

        return conexao.buscar(consulta);
    }


    /**
     * Same as the latest-occurrence lookup, but skips occurrences flagged as ocorrenciaExtra
     * instead of excluded ones.
     */
    public ProcessoOcorrenciaModel buscarUltimaOcorrenciaPorIdProcessoDiferenteDeOcorrenciaExtra(
            UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.ocorrenciaExtra = false ");
        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * Counts processes created in the period, with electronic acceptance, that have no occurrence
     * at all yet.
     */
    public Long quantidadeProcessosAbertosPorIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio,
                                                               Timestamp dataFinal, List<UUID> idsTipoFluxoProcesso,
                                                               final TipoCaracteristica tipo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(COUNT(processo.idProcesso), 0) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // Both bounds are inclusive, and this count uses the creation date. The cancelled, closed
        // and in-progress counts use dataAtualizacao instead.
        consulta.concatenar("AND processo.dataCriacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataCriacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        consulta.concatenar("AND processo.aceiteEletronico =  :aceiteEletronico  ");
        consulta.adicionarParametro("aceiteEletronico", true);

        // This correlated subquery keeps only processes with no ProcessoOcorrenciaModel row. The
        // in-progress count below uses the opposite condition.
        consulta.concatenar("AND processo.idProcesso NOT IN (  ");
        consulta.concatenar("  SELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel " +
                "ocorrencia ");
        consulta.concatenar("  WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");
        consulta.concatenar(") ");
        // A null tipo leaves out the characteristic filter, so every characteristic is counted.
        if (tipo != null) {
            consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
            consulta.adicionarParametro("tipo", tipo);
        }

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Counts processes marked indeferido whose last update falls in the period. Being finalizado
     * or not does not matter here.
     */
    public Long quantidadeProcessosCanceladosIndeferidosPorIdClienteEPeriodo(UUID idCliente,
                                                                             Timestamp dataInicio,
                                                                             Timestamp dataFinal,
                                                                             List<UUID> idsTipoFluxoProcesso,
                                                                             final TipoCaracteristica tipo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo.idProcesso) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND processo.dataAtualizacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataAtualizacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.indeferido = :indeferido ");
        consulta.adicionarParametro("indeferido", SimNao.S);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        if (tipo != null) {
            consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
            consulta.adicionarParametro("tipo", tipo);
        }

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Closed means finalizado S and indeferido N. That makes this count disjoint from the
     * indeferido count above.
     */
    public Long quantidadeProcessosFechadosPorIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio,
                                                                Timestamp dataFinal, List<UUID> idsTipoFluxoProcesso,
                                                                final TipoCaracteristica tipo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo.idProcesso) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND processo.dataAtualizacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataAtualizacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.indeferido = :indeferido ");
        consulta.adicionarParametro("indeferido", SimNao.N);

        consulta.concatenar("AND processo.finalizado = :finalizado ");
        consulta.adicionarParametro("finalizado", SimNao.S);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        if (tipo != null) {
            consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
            consulta.adicionarParametro("tipo", tipo);
        }

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * In progress means neither indeferido nor finalizado, with at least one occurrence recorded.
     */
    public Long quantidadeProcessosEmAndamentoPorIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio,
                                                                   Timestamp dataFinal,
                                                                   List<UUID> idsTipoFluxoProcesso,
                                                                   final TipoCaracteristica tipo) {

        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo.idProcesso) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND processo.dataAtualizacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataAtualizacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.indeferido = :indeferido ");
        consulta.adicionarParametro("indeferido", SimNao.N);

        consulta.concatenar("AND processo.finalizado = :finalizado ");
        consulta.adicionarParametro("finalizado", SimNao.N);

        // The process must appear in ProcessoOcorrenciaModel. Processes with no occurrence are
        // counted by the opened count instead, as long as they have electronic acceptance.
        consulta.concatenar("AND processo.idProcesso IN ( ");
        consulta.concatenar(" \tSELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel ocorrencia " +
                "WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");
        consulta.concatenar(") ");

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        if (tipo != null) {
            consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
            consulta.adicionarParametro("tipo", tipo);
        }

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Returns 0 when the process has no attachments, otherwise the highest attachment code across
     * all its occurrences.
     */
    public Integer buscarUltimoCodigoAnexoPorIdProcesso(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(anexo.codigo),0) ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Only attachments tied to occurrences with code up to and including codigoOcorrencia are
     * considered. If those occurrences hold attachments coded 1 and 4, the result is 4; with none,
     * it is 0.
     */
    public Integer buscarUltimoCodigoAnexoPorIdProcessoECodOcorrencia(UUID idProcesso, int codigoOcorrencia) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(anexo.codigo),0) ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.concatenar("AND anexo.processoOcorrencia.codigo <= :codigoOcorrencia ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("codigoOcorrencia", codigoOcorrencia);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Only signed, non-deleted attachments match. The process is identified by its codigo within
     * the client, with no exercicio condition.
     */
    public ProcessoAnexoModel buscarProcessoAnexoPorIdClienteECodigoProcessoECodigoAnexo(UUID idCliente,
                                                                                         Integer codigoProcesso,
                                                                                         Integer codigoAnexo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.codigo = :codigoProcesso ");
        consulta.adicionarParametro("codigoProcesso", codigoProcesso);
        consulta.concatenar("AND anexo.processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND anexo.codigo = :codigoAnexo ");
        consulta.adicionarParametro("codigoAnexo", codigoAnexo);
        consulta.concatenar("AND anexo.anexoAssinado IS NOT NULL ");
        consulta.concatenar(" AND anexo.excluido = false ");

        return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Unlike the overload above, this one also requires the process exercicio and does not require
     * anexoAssinado.
     */
    public ProcessoAnexoModel buscarProcessoAnexoPorIdClienteECodigoProcessoECodigoAnexo(UUID idCliente,
                                                                                         Integer codigoProcesso,
                                                                                         Integer exercicioProcesso,
                                                                                         Integer codigoAnexo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.codigo = :codigoProcesso ");
        consulta.adicionarParametro("codigoProcesso", codigoProcesso);
        consulta.concatenar("AND anexo.processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND anexo.codigo = :codigoAnexo ");
        consulta.adicionarParametro("codigoAnexo", codigoAnexo);
        consulta.concatenar(" AND anexo.excluido = false ");
        consulta.concatenar(" AND anexo.processo.exercicio = :exercicioProcesso ");
        consulta.adicionarParametro("exercicioProcesso", exercicioProcesso);

        return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Here tipo is always bound, so unlike the counts above it is not optional.
     */
    public Long quantidadeProcessosPorTIpoEIdClienteEPeriodo(TipoCaracteristica tipo, UUID idCliente, Timestamp dataInicio,
                                                             Timestamp dataFinal, List<UUID> idsTipoFluxoProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(COUNT(processo.idProcesso), 0) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND processo.dataCriacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataCriacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
        consulta.adicionarParametro("tipo", tipo);

        consulta.concatenar("AND processo.aceiteEletronico =  :aceiteEletronico  ");
        consulta.adicionarParametro("aceiteEletronico", true);

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * These are inner joins, so a signature is found only if its anexo, its occurrence and that
     * occurrence's process all exist.
     */
    public ProcessoAnexoAssinaturaModel buscarProcessoAnexoPorIdProcessoAnexoAssinatura(
            UUID idProcessoAnexoAssinatura) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT assinatura ");
        consulta.concatenar("   FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("   JOIN assinatura.anexo anexo ");
        consulta.concatenar("   JOIN assinatura.processoOcorrencia ocorrencia ");
        consulta.concatenar("   JOIN ocorrencia.processo processo ");
        consulta.concatenar("  WHERE assinatura.idProcessoAnexoAssinatura = :idProcessoAnexoAssinatura ");

        consulta.adicionarParametro("idProcessoAnexoAssinatura", idProcessoAnexoAssinatura);

        return (ProcessoAnexoAssinaturaModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * A signature without an id is treated as new and inserted. Once it carries an id, every call
     * updates it instead.
     */
    public ProcessoAnexoAssinaturaModel gravar(ProcessoAnexoAssinaturaModel assinatura) {
        if (assinatura.getIdProcessoAnexoAssinatura() == null) {
            return (ProcessoAnexoAssinaturaModel) conexao.inserir(assinatura);
        }

        return (ProcessoAnexoAssinaturaModel) conexao.atualizar(assinatura);
    }

    /**
     * Looks up the process by codigo, exercicio and client, then the attachment by codigo, and
     * returns its latest non-deleted signature.
     */
    public ProcessoAnexoAssinaturaModel
    buscarProcessoAnexoAssinaturaPorIdClienteECodigoProcessoEExercicioProcessoECodigoAnexo(
            UUID idCliente,
            Integer codigoProcesso,
            Integer exercicioProcesso,
            Integer codigoAnexo,
            UUID idEtapaProcesso) {

        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");

        consulta.concatenar("WHERE assinatura.anexo.processo.codigo = :codigoProcesso ");
        consulta.adicionarParametro("codigoProcesso", codigoProcesso);

        consulta.concatenar("AND assinatura.anexo.processo.exercicio = :exercicioProcesso ");
        consulta.adicionarParametro("exercicioProcesso", exercicioProcesso);

        consulta.concatenar("AND assinatura.anexo.processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND assinatura.anexo.codigo = :codigoAnexo ");
        consulta.adicionarParametro("codigoAnexo", codigoAnexo);

        // A null idEtapaProcesso leaves out the stage filter, so a signature from any stage can be
        // returned.
        if(idEtapaProcesso != null) {
            consulta.concatenar("AND assinatura.etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
            consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        }

        // Signatures with dataExclusao set count as deleted and are skipped.
        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");

        // Descending by codigo with first result returns the signature with the highest code.
        consulta.concatenar("ORDER BY assinatura.codigo DESC ");

        return (ProcessoAnexoAssinaturaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * Lists only non-deleted signatures of the attachment, lowest code first.
     */
    public List<ProcessoAnexoAssinaturaModel> listarAssinaturasAnexo(final UUID idProcessoAnexo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");

        consulta.concatenar("WHERE assinatura.anexo.idProcessoAnexo = :idProcessoAnexo ");
        consulta.adicionarParametro("idProcessoAnexo", idProcessoAnexo);

        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");

        consulta.concatenar("ORDER BY assinatura.codigo ASC ");

        return conexao.buscar(consulta);
    }
}
