package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.utils.tratamento.TrataData;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

public class ProcessoDAO {

    private Conexao conexao;

    public List<ProcessoAnexoModel> listarAnexoPorIdProcessoEIdEtapaProcesso(UUID idProcesso, UUID idEtapaProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar(" JOIN anexo.processo processo ");
        consulta.concatenar(" JOIN anexo.etapaProcesso etapa ");
        consulta.concatenar(" LEFT JOIN anexo.processoOcorrencia ocorrencia ");
        consulta.concatenar("WHERE processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("  AND etapa.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        consulta.concatenar("  AND anexo.excluido = false ");

        consulta.concatenar("ORDER BY anexo.codigo ASC ");

        return conexao.buscar(consulta);
    }



    public Pagina<ProcessoModel> buscarProcessoConcluidoSuspenso(UUID idCliente, Integer numeroPaginaAtual, Integer take, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        ConsultaComParametros consultaPaginada = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo) ");
        consulta.concatenar("FROM ProcessoModel processo ");

        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar(" AND (processo.situacao like 'CONCLUIDO' OR processo.situacao like 'SUSPENSO' OR processo.situacao like 'CANCELADO') ");
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        Long total = (Long) conexao.buscarResultadoUnico(consulta);
        consultaPaginada.concatenar("SELECT processo ");
        consultaPaginada.concatenar("FROM ProcessoModel processo ");

        consultaPaginada.concatenar("WHERE processo.idCliente = :idCliente ");
        consultaPaginada.adicionarParametro("idCliente", idCliente);


        consultaPaginada.concatenar(" AND (processo.situacao like 'CONCLUIDO' OR processo.situacao like 'SUSPENSO' OR processo.situacao like 'CANCELADO') ");
        if (filter != null && !filter.isBlank()) {
            consultaPaginada.concatenar(filter);
        }

        consultaPaginada.concatenar(orderBy);

        List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, take);

        return new Pagina(listaConsulta, total);
    }

    public Pagina<ProcessoModel> buscarProcessoConcluidoSuspensoPorIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio, Timestamp dataFinal, Integer take, String orderBy, String filter, Integer numeroPaginaAtual) {

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        ConsultaComParametros consultaCount = new ConsultaComParametros();
        ConsultaComParametros consultaDefault = new ConsultaComParametros();

        consultaCount.concatenar("SELECT COUNT(processo) ");

        consultaDefault.concatenar("FROM ProcessoModel processo ");

        consultaDefault.concatenar("WHERE processo.idCliente = :idCliente ");
        consultaDefault.adicionarParametro("idCliente", idCliente);
        consultaDefault.concatenar("AND (processo.situacao like 'CONCLUIDO' OR processo.situacao like 'SUSPENSO' OR processo.situacao like 'CANCELADO') ");

        consultaDefault.concatenar("AND processo.idProcesso IN ( ");

        consultaDefault.concatenar(" SELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel ocorrencia ");
        consultaDefault.concatenar(" WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");
        consultaDefault.concatenar(" AND (ocorrencia.situacao like 'CONCLUIDO' OR ocorrencia.situacao like 'SUSPENSO' OR processo.situacao like 'CANCELADO') ");
        consultaDefault.concatenar(" AND ocorrencia.dataCriacao >= :dataInicio ");
        consultaDefault.adicionarParametro("dataInicio", dataInicio);
        consultaDefault.concatenar(" AND ocorrencia.dataCriacao <= :dataFinal ");
        consultaDefault.adicionarParametro("dataFinal", TrataData.ajustarHoraPara23e59(dataFinal));

        consultaDefault.concatenar(") ");
        if (filter != null && !filter.isBlank()) {
            consultaDefault.concatenar(filter);
        }

        consultaCount.concatenar(consultaDefault);
        Long total = (Long) conexao.buscarResultadoUnico(consultaCount);

        consultaPaginada.concatenar("SELECT processo ");
        consultaPaginada.concatenar(consultaDefault);
        consultaPaginada.concatenar(orderBy);

        List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, take);
        return new Pagina(listaConsulta, total);
    }

    public Pagina<ProcessoModel> buscarProcessosArquivados(Integer numeroPaginaAtual, Integer take, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        ConsultaComParametros consultaPaginada = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        //adicionando condição para filtrar processos com situação de arquivo público.
        consulta.concatenar("WHERE processo.situacao = 'ARQUIVO_PUBLICO' ");
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        Long total = (Long) conexao.buscarResultadoUnico(consulta);
        consultaPaginada.concatenar("SELECT processo ");
        consultaPaginada.concatenar("FROM ProcessoModel processo ");
        //adicionando condição para filtrar processos com situação de arquivo público.
        consultaPaginada.concatenar("WHERE processo.situacao = 'ARQUIVO_PUBLICO' ");
        if (filter != null && !filter.isBlank()) {
            consultaPaginada.concatenar(filter);
        }

        consultaPaginada.concatenar(orderBy);
        List<ProcessoModel> processoLista = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, take);

        return new Pagina(processoLista, total);
    }

    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdProcessoEOcorrenciaExtra(UUID idProcesso, Boolean extra) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.ocorrenciaExtra = :extra ");

        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("extra", extra);

        return conexao.buscar(consulta);
    }

    public ProcessoOcorrenciaModel buscarOcorrenciaVigentePorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.vigente = true ");

        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * método responsável por buscar processo por tipo de fluxo.
     */
    public List<ProcessoModel> buscarProcessoPorIdTipoFluxoProcesso(UUID idCliente, UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscar(consulta);
    }

    public List<ProcessoModel> listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(UUID idCliente, UUID idProcesso) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idProcessoPrincipal = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscar(consulta);
    }

    public ProcessoAnexoModel buscarProcessoAnexoPorIdClienteEIdProcessoEIdAnexo(UUID idCliente, UUID idProcesso, UUID idAnexo) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("AND anexo.processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND anexo.idProcessoAnexo = :idAnexo ");
        consulta.adicionarParametro("idAnexo", idAnexo);
        consulta.concatenar(" AND anexo.excluido = false ");

        return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
    }

    public ProcessoOcorrenciaModel buscarProcessoOcorrenciaAnteriorProIdProcessoECodigoDiferenteDeOcorrenciaExtra(UUID idProcesso, int codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("AND ocorrencia.codigo != :codigo ");
        consulta.concatenar("AND ocorrencia.situacao != 'EXCLUIDO' ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("codigo", codigo);

        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    public List<ProcessoAnexoAssinaturaModel> listarProcessoAnexoAssinaturaPorIdProcessoOcorrencia(UUID idProcessoOcorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("  WHERE assinatura.processoOcorrencia.idProcessoOcorrencia = :idProcessoOcorrencia ");
        consulta.adicionarParametro("idProcessoOcorrencia", idProcessoOcorrencia);
        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");
        consulta.concatenar("ORDER BY assinatura.codigo ASC ");

        return conexao.buscar(consulta);
    }

    public List<ProcessoAnexoAssinaturaModel> listarAssinaturasPorIdsProcessoAnexo(List<UUID> idsProcessoAnexo) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("WHERE assinatura.anexo.idProcessoAnexo IN (:idsProcessoAnexo) ");
        consulta.adicionarParametro("idsProcessoAnexo", idsProcessoAnexo);
        consulta.concatenar("AND assinatura.dataExclusao IS NULL ");
        consulta.concatenar("ORDER BY assinatura.dataCriacao ASC, assinatura.codigo ASC ");

        return conexao.buscar(consulta);
    }

    public List<ProcessoModel> listarProcessoPorIdClienteETipoFluxoERequerente(
            UUID idCliente,
            UUID idTipoFluxoProcesso,
            String cpfCnpj
    ) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");

        consulta.concatenar(" WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar(" AND tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);

        consulta.concatenar(" AND (processo.localRequisicao.idLocalTramitacao IS NOT NULL OR ");
        consulta.concatenar("       processo.idProcesso in ( ");
        consulta.concatenar("          SELECT requerente.processo.idProcesso ");
        consulta.concatenar("            FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("           WHERE requerente.principal = 'S' ");
        consulta.concatenar("             AND requerente.sigilo = 0 ");
        consulta.concatenar("             AND requerente.cpfCnpj = :cpfCnpj ");
        consulta.adicionarParametro("cpfCnpj", cpfCnpj);
        consulta.concatenar("        ) ");
        consulta.concatenar("    ) ");

        consulta.concatenar(" AND processo.idProcessoPrincipal IS NULL ");

        consulta.concatenar(" AND processo.codigo IS NOT NULL ");
        consulta.concatenar(" AND processo.efetivado = true ");
        consulta.concatenar(" AND processo.finalizado = 'N' ");
        consulta.concatenar(" AND processo.aceiteEletronico = true ");

        return conexao.buscar(consulta);
    }

    public ProcessoAnexoModel buscarAnexoPorIdProcessoEIdModeloFormulario(UUID idProcesso, UUID idModeloFormulario) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("  AND anexo.modeloFormulario.idModeloFormulario = :idModeloFormulario ");
        consulta.adicionarParametro("idModeloFormulario", idModeloFormulario);
        
        return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     *Método responsável por buscar um Processo, pelo id do cliente, cpf/Cnpj do requerente ou id do local de requisição e id do tipo do processo.
     */
    public ProcessoModel buscarProcessoProIdClienteERequerenteETipoDoProcesso(UUID idCliente, String cpfCnpjOuidLocalRequerente, UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        String UUIDReg = "^[0-9a-fA-F]{8}\\b-[0-9a-fA-F]{4}\\b-[0-9a-fA-F]{4}\\b-[0-9a-fA-F]{4}\\b-[0-9a-fA-F]{12}$";
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar("   FROM ProcessoModel processo ");

        consulta.concatenar("  WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar(" AND  processo.codigo IS NOT NULL ");
        if(cpfCnpjOuidLocalRequerente.matches(UUIDReg)){
            //é local tramitação
            consulta.concatenar("\tAND processo.localRequisicao.idLocalTramitacao = :idLocalTramitacao");
            consulta.adicionarParametro("idLocalTramitacao", UUID.fromString(cpfCnpjOuidLocalRequerente));
        }else{
            //é requerente
            consulta.concatenar("   AND processo.idProcesso in ( ");
            consulta.concatenar("          SELECT requerente.processo.idProcesso ");
            consulta.concatenar("            FROM ProcessoRequerenteModel requerente ");
            consulta.concatenar("           WHERE requerente.cpfCnpj = :cpfCnpj ");
            consulta.adicionarParametro("cpfCnpj",cpfCnpjOuidLocalRequerente);
            consulta.concatenar("        ) ");
        }


        consulta.concatenar("\tAND processo.tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);

        //adicionando condições de situação.
        consulta.concatenar(" AND (processo.situacao like 'AGUARDANDO' ");
        consulta.concatenar(" OR processo.situacao like 'ENCAMINHADO' ");
        consulta.concatenar(" OR processo.situacao like 'RETORNO_ARQUIVO_PUBLICO') ");


        consulta.concatenar(" ORDER BY processo.codigo DESC ");

        return (ProcessoModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * Método responsável por gravar registro de apensamento no banco de dados
     *
     * @param motivoApensamento
     * @return
     */
    public MotivoApensamentoModel gravarMotivoApensamento(MotivoApensamentoModel motivoApensamento) {

        /**
         * verifica se o ID é null.
         */
        if (motivoApensamento.getIdMotivoApensamento() == null) {
            return (MotivoApensamentoModel) conexao.inserir(motivoApensamento);
        } else {
            /**
             * Caso o ID não seja null, então o motivo de apensamento é
             * atualizado no banco.
             */
            return (MotivoApensamentoModel) conexao.atualizar(motivoApensamento);
        }
    }

    /**
     * Exclusao lógica.
     *
     * @param motivoApensamento
     */
    public void excluirLogicamente(MotivoApensamentoModel motivoApensamento) {
        conexao.excluirLogicamente(motivoApensamento);
    }

    /**
     * Reverter exclusao lógica.
     *
     * @param motivoApensamento
     */
    public void reverterExclusaoLogica(MotivoApensamentoModel motivoApensamento) {
        conexao.reverterExclusaoLogica(motivoApensamento);
    }

    /**
     * Busca motivo de apensamento para o vínculo de processo apensado.
     *
     * @param idProcessoApensado
     * @return
     */
    public MotivoApensamentoModel buscarMotivoApensamentoVinculoApensadoPorIdProcessoApensado(UUID idProcessoApensado) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT motivoApensamento ");
        consulta.concatenar("FROM MotivoApensamentoModel motivoApensamento ");
        consulta.concatenar("WHERE motivoApensamento.processoApensado.idProcesso = :idProcessoApensado ");
        consulta.adicionarParametro("idProcessoApensado", idProcessoApensado);
        consulta.concatenar("AND motivoApensamento.vinculo = 'A' ");

        MotivoApensamentoModel motivoApensamento = (MotivoApensamentoModel) conexao.buscarResultadoUnico(consulta);

        return motivoApensamento;
    }

    /**
     * verifica se o vinculo de apenasado está ativo retornando true.
     *
     * @param idProcessoPrincipal
     * @param idProcessoApensado
     * @return
     */
    public Boolean buscarMotivoApensamentoVinculoApensadoPorIdProcessoPrincipalEIdProcessoApensado(UUID idProcessoPrincipal, UUID idProcessoApensado) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT motivoApensamento ");
        consulta.concatenar("FROM MotivoApensamentoModel motivoApensamento ");
        consulta.concatenar("WHERE motivoApensamento.processoApensado.idProcesso = :idProcessoApensado ");
        consulta.adicionarParametro("idProcessoApensado", idProcessoApensado);
        consulta.concatenar("AND motivoApensamento.idProcessoPrincipal = :idProcessoPrincipal ");
        consulta.adicionarParametro("idProcessoPrincipal", idProcessoPrincipal);
        consulta.concatenar("AND motivoApensamento.vinculo = 'A' ");

        MotivoApensamentoModel motivoApensamento = (MotivoApensamentoModel) conexao.buscarResultadoUnico(consulta);

        if (motivoApensamento != null) {
            return true;
        }

        return false;
    }

    public List<ProcessoAnexoAssinaturaModel> buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(UUID idProcessoAnexo) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT assinatura ");
        consulta.concatenar("   FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("   JOIN assinatura.anexo anexo ");
        consulta.concatenar("  WHERE anexo.idProcessoAnexo = :idProcessoAnexo ");
        consulta.adicionarParametro("idProcessoAnexo", idProcessoAnexo);

        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");
        consulta.concatenar(" ORDER BY assinatura.codigo DESC  ");

        return conexao.buscar(consulta);
    }
}
