package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.utils.tratamento.TrataData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProcessoDAO {

    private Conexao conexao;

    public List<ProcessoAnexoModel> listarAnexo(UUID idProcesso, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        consulta.concatenar(" AND anexo.excluido = false ");

        if (idCliente != null) {
            consulta.concatenar("AND anexo.processo.idCliente = :idCliente ");
            consulta.adicionarParametro("idCliente", idCliente);
        }

        consulta.concatenar("ORDER BY anexo.codigo ASC ");

        return conexao.buscar(consulta);
    }

    public List<Object> listarUltimosArquivosModificadosPorProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  SELECT pa.codigo, COALESCE(paa.nomeArqLocal, pa.nomeArqLocal) AS arquivo_local  ");
        consulta.concatenar("  FROM processoanexo pa  ");
        consulta.concatenar("  LEFT JOIN (  ");
        consulta.concatenar("      SELECT   ");
        consulta.concatenar("          idprocessoanexo,  ");
        consulta.concatenar("          MAX(codigo) AS max_codigo  ");
        consulta.concatenar("      FROM processoanexoassinatura  ");
        consulta.concatenar("      GROUP BY idprocessoanexo  ");
        consulta.concatenar("  ) AS max_assinatura  ");
        consulta.concatenar("  ON pa.idprocessoanexo = max_assinatura.idprocessoanexo  ");
        consulta.concatenar("  LEFT JOIN processoanexoassinatura paa  ");
        consulta.concatenar("  ON pa.idprocessoanexo = paa.idprocessoanexo AND max_assinatura.max_codigo = paa.codigo  ");
        consulta.concatenar("  WHERE pa.idprocesso = :idProcesso  ");
        consulta.adicionarParametro("idProcesso", idProcesso.toString());


        List<Object> resultadosObj = conexao.buscarSqlNativo(consulta);

        return resultadosObj;
    }


    public List<Object> listarUltimosAnexosModificadosPorProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  SELECT pa.codigo, COALESCE(paa.nomeArqLocal, pa.nomeArqLocal) AS arquivo_local, pa.nome, ocorrencia.codigo AS codOcorrencia, pa.mime  ");
        consulta.concatenar("  FROM processoanexo pa  ");
        consulta.concatenar("  JOIN processoocorrencia ocorrencia  ");
        consulta.concatenar("  ON ocorrencia.idprocessoocorrencia = pa.idprocessoocorrencia  ");
        consulta.concatenar("  LEFT JOIN (  ");
        consulta.concatenar("      SELECT   ");
        consulta.concatenar("          idprocessoanexo,  ");
        consulta.concatenar("          MAX(codigo) AS max_codigo  ");
        consulta.concatenar("      FROM processoanexoassinatura  ");
        consulta.concatenar("      GROUP BY idprocessoanexo  ");
        consulta.concatenar("  ) AS max_assinatura  ");
        consulta.concatenar("  ON pa.idprocessoanexo = max_assinatura.idprocessoanexo  ");
        consulta.concatenar("  LEFT JOIN processoanexoassinatura paa  ");
        consulta.concatenar("  ON pa.idprocessoanexo = paa.idprocessoanexo AND max_assinatura.max_codigo = paa.codigo  ");
        consulta.concatenar("  WHERE pa.idprocesso = :idProcesso  ");
        consulta.concatenar("  ORDER BY pa.codigo ");
        consulta.adicionarParametro("idProcesso", idProcesso.toString());


        List<Object> resultadosObj = conexao.buscarSqlNativo(consulta);

        return resultadosObj;
    }

    public List<Object> listarUltimosAnexosModificadosPorProcessoEOcorrencia(UUID idProcesso, UUID idOcorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  SELECT pa.codigo, COALESCE(paa.nomeArqLocal, pa.nomeArqLocal) AS arquivo_local, pa.nome, ocorrencia.codigo AS codOcorrencia, pa.mime  ");
        consulta.concatenar("  FROM processoanexo pa  ");
        consulta.concatenar("  JOIN processoocorrencia ocorrencia  ");
        consulta.concatenar("  ON ocorrencia.idprocessoocorrencia = pa.idprocessoocorrencia  ");
        consulta.concatenar("  LEFT JOIN (  ");
        consulta.concatenar("      SELECT   ");
        consulta.concatenar("          idprocessoanexo,  ");
        consulta.concatenar("          MAX(codigo) AS max_codigo  ");
        consulta.concatenar("      FROM processoanexoassinatura  ");
        consulta.concatenar("      GROUP BY idprocessoanexo  ");
        consulta.concatenar("  ) AS max_assinatura  ");
        consulta.concatenar("  ON pa.idprocessoanexo = max_assinatura.idprocessoanexo  ");
        consulta.concatenar("  LEFT JOIN processoanexoassinatura paa  ");
        consulta.concatenar("  ON pa.idprocessoanexo = paa.idprocessoanexo AND max_assinatura.max_codigo = paa.codigo  ");
        consulta.concatenar("  WHERE pa.idprocesso = :idProcesso  ");
        consulta.concatenar("  AND ocorrencia.idOcorrencia = :idOcorrencia  ");
        consulta.concatenar("  ORDER BY pa.codigo ");
        consulta.adicionarParametro("idProcesso", idProcesso.toString());
        consulta.adicionarParametro("idOcorrencia", idOcorrencia.toString());


        List<Object> resultadosObj = conexao.buscarSqlNativo(consulta);

        return resultadosObj;
    }

    public List<Object> listarArquivosPaginadosPorProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  SELECT pa.codigo, COALESCE(paa.nomeArqLocal, pa.nomeArqLocal) AS arquivo_local  ");
        consulta.concatenar("  FROM processoanexo pa  ");
        consulta.concatenar("  LEFT JOIN (  ");
        consulta.concatenar("      SELECT   ");
        consulta.concatenar("          idprocessoanexo,  ");
        consulta.concatenar("          MAX(codigo) AS max_codigo  ");
        consulta.concatenar("      FROM processoanexoassinatura  ");
        consulta.concatenar("      WHERE dataexclusao IS NULL  ");
        consulta.concatenar("      GROUP BY idprocessoanexo  ");
        consulta.concatenar("  ) AS max_assinatura  ");
        consulta.concatenar("  ON pa.idprocessoanexo = max_assinatura.idprocessoanexo  ");
        consulta.concatenar("  LEFT JOIN processoanexoassinatura paa  ");
        consulta.concatenar("  ON pa.idprocessoanexo = paa.idprocessoanexo AND max_assinatura.max_codigo = paa.codigo AND paa.dataexclusao IS NULL  ");
        consulta.concatenar("  WHERE pa.idprocesso = :idProcesso  ");
        consulta.concatenar("  AND pa.paginado = 1  ");

        consulta.concatenar(sqlFiltroAnexoPdf());

        consulta.adicionarParametro("idProcesso", idProcesso.toString());


        List<Object> resultadosObj = conexao.buscarSqlNativo(consulta);

        return resultadosObj;
    }


    static String sqlFiltroAnexoPdf(){
        return "  AND (pa.mime LIKE '%pdf%' OR pa.mime IS NULL)  ";
    }

    public List<ProcessoAnexoAssinaturaModel> buscarProcessoAnexoAssinaturaPorIdProcesso(UUID idProcesso,
                                                                                         UUID idEtapaProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("WHERE assinatura.anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        consulta.concatenar("AND assinatura.anexo.etapaProcesso.idEtapaProcesso <> :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);

        consulta.concatenar("AND assinatura.etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);

        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");

        consulta.concatenar("ORDER BY anexo.codigo ASC ");

        return conexao.buscar(consulta);
    }

    public Long quantidadeProcessosAguardandoAceiteIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio,
                                                                     Timestamp dataFinal, List<UUID> idsTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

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

        consulta.concatenar("AND processo.aceiteEletronico IS NULL ");

        return (Long) conexao.buscarResultadoUnico(consulta);
    }


    @SuppressWarnings("unchecked")
    public Pagina<ProcessoModel> pesquisaGeral(UUID idTipoFluxoProcesso, List<SituacaoProcesso> situacoes,
                                               Integer codigo, Integer exercicioDe, Integer exercicioAte, String cpfCnpj,
                                               UUID idLocalTramitacao, Date dataCriacaoInicio, Date dataCriacaoFinal,
                                               Date dataTramitacaoInicio, Date dataTramitacaoFinal, boolean verificarUltimaOcorrencia,
                                               String nomeRequerente, Integer autorOcorrencia,
                                               String fase, UUID idEtapaProcesso, String descricaoProcesso,
                                               OrigemProcesso origemProcesso, UUID idUsuarioLogado, boolean listarProcessosTramitadosNaWeb, UUID idCliente,
                                               Boolean usuarioLogado, List<UUID> idsLocaltramitacao, boolean sigilo,
                                               TipoCaracteristica tipoCaracteristica, UUID idModeloFormulario, String descricaoFormulario,
                                               Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy) {

        ConsultaComParametros consulta = consultaPesquisaGeral(idTipoFluxoProcesso, situacoes, codigo, exercicioDe,
                exercicioAte, cpfCnpj, idLocalTramitacao, dataCriacaoInicio, dataCriacaoFinal, dataTramitacaoInicio,
                dataTramitacaoFinal, verificarUltimaOcorrencia, nomeRequerente, autorOcorrencia, fase,
                idEtapaProcesso, descricaoProcesso, origemProcesso, idUsuarioLogado,
                listarProcessosTramitadosNaWeb, idCliente, usuarioLogado, idsLocaltramitacao, sigilo,
                tipoCaracteristica, idModeloFormulario, descricaoFormulario);

        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(processo.idProcesso) ");
        contador.concatenar(consulta);

        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT processo ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(orderBy);

        List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada,
                numeroPaginaAtual, registrosPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    public ConsultaComParametros consultaPesquisaGeral(UUID idTipoFluxoProcesso, List<SituacaoProcesso> situacoes,
                                                       Integer codigo, Integer exercicioDe, Integer exercicioAte, String cpfCnpj,
                                                       UUID idLocalTramitacao, Date dataCriacaoInicio, Date dataCriacaoFinal,
                                                       Date dataTramitacaoInicio, Date dataTramitacaoFinal, boolean verificarUltimaOcorrencia,
                                                       String nomeRequerente, Integer autorOcorrencia,
                                                       String fase, UUID idEtapaProcesso, String descricaoProcesso,
                                                       OrigemProcesso origemProcesso, UUID idUsuarioLogado, boolean listarProcessosTramitadosNaWeb,
                                                       UUID idCliente, Boolean usuarioLogado, List<UUID> idsLocaltramitacao,
                                                       boolean sigilo, TipoCaracteristica tipoCaracteristica, UUID idModeloFormulario,
                                                       String descricaoFormulario) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        if (idTipoFluxoProcesso != null) {
            consulta.concatenar("AND tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
            consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        }

        if (situacoes != null && !situacoes.isEmpty()) {
            consulta.concatenar("AND processo.situacao in  (:situacoes)  ");
            consulta.adicionarParametro("situacoes", situacoes);
        }

        if (codigo != null) {
            consulta.concatenar("AND processo.codigo = :codigo ");
            consulta.adicionarParametro("codigo", codigo);
        }
        if (exercicioDe != null) {
            consulta.concatenar("AND processo.exercicio >= :exercicioDe ");
            consulta.adicionarParametro("exercicioDe", exercicioDe);
        }
        if (exercicioAte != null) {
            consulta.concatenar("AND processo.exercicio <= :exercicioAte ");
            consulta.adicionarParametro("exercicioAte", exercicioAte);
        }

        if (dataCriacaoInicio != null) {
            consulta.concatenar("AND processo.dataCriacao >= :dataCriacaoInicio ");
            consulta.adicionarParametro("dataCriacaoInicio", dataCriacaoInicio);
        }
        if (dataCriacaoFinal != null) {
            consulta.concatenar("AND processo.dataCriacao <= :dataCriacaoFinal ");
            consulta.adicionarParametro("dataCriacaoFinal", TrataData.ajustarHoraPara23e59(dataCriacaoFinal));
        }

        if (idLocalTramitacao != null || dataTramitacaoInicio != null || dataTramitacaoFinal != null
                || autorOcorrencia != null || listarProcessosTramitadosNaWeb) {
            consulta.concatenar("AND processo.idProcesso IN (  ");
            consulta.concatenar("  SELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel ocorrencia ");
            consulta.concatenar("  WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");

            if (idLocalTramitacao != null) {
                consulta.concatenar("  AND ocorrencia.localTramitacao.idLocalTramitacao = :idLocalTramitacao");
                consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
            }

            if(verificarUltimaOcorrencia){
                consulta.concatenar("  AND ocorrencia.codigo = (SELECT max(o.codigo) from ProcessoOcorrenciaModel o WHERE o.processo.idProcesso = processo.idProcesso) ");
            }

            if (dataTramitacaoInicio != null) {
                consulta.concatenar("  AND ocorrencia.dataCriacao >= :dataTramitacaoInicio ");
                consulta.adicionarParametro("dataTramitacaoInicio", dataTramitacaoInicio);
            }
            if (dataTramitacaoFinal != null) {
                consulta.concatenar("  AND ocorrencia.dataCriacao <= :dataTramitacaoFinal ");
                consulta.adicionarParametro("dataTramitacaoFinal", TrataData.ajustarHoraPara23e59(dataTramitacaoFinal));
            }

            if (autorOcorrencia != null) {
                consulta.concatenar("  AND ocorrencia.autor.codigo = :autorOcorrencia ");
                consulta.adicionarParametro("autorOcorrencia", autorOcorrencia);
            }


            if (listarProcessosTramitadosNaWeb) {
                consulta.concatenar("  AND ocorrencia.idUsuarioCriador = :idUsuarioCriadorOcorrencia ");
                consulta.adicionarParametro("idUsuarioCriadorOcorrencia",
                        UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
            }

            consulta.concatenar(") ");
        }


        if (fase != null) {
            consulta.concatenar("AND etapaProcesso.fase = :fase ");
            consulta.adicionarParametro("fase", fase);
        }


        if(tipoCaracteristica != null){
            consulta.concatenar(" AND tipoProcesso.tipoCaracteristica = :tipoCaracteristica  ");
            consulta.adicionarParametro("tipoCaracteristica", tipoCaracteristica);
            if (tipoCaracteristica.equals(TipoCaracteristica.FORMULARIO) && idModeloFormulario != null){
                consulta.concatenar(" AND tipoProcesso.modeloFormulario.idModeloFormulario = :idModeloFormulario  ");
                consulta.adicionarParametro("idModeloFormulario", idModeloFormulario);
            }
        }

        if (idEtapaProcesso != null) {
            consulta.concatenar("AND etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
            consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        }


        if (descricaoProcesso != null) {
            consulta.concatenar("AND UPPER(processo.descricaoProcesso) LIKE :descricaoProcesso ");
            consulta.adicionarParametro("descricaoProcesso", "%" + descricaoProcesso.toUpperCase() + "%");
        }



        if (descricaoFormulario != null) {
            consulta.concatenar("AND UPPER(tipoProcesso.modeloFormulario.descricao) LIKE :descricaoFormulario ");
            consulta.adicionarParametro("descricaoFormulario", "%" + descricaoFormulario.toUpperCase() + "%");
        }

        if (OrigemProcesso.PROCESSO_ABERTO_INTERNAMENTE.equals(origemProcesso)) {
            consulta.concatenar("AND processo.idUsuarioCriador <> :idUsuarioCriador ");
            consulta.adicionarParametro("idUsuarioCriador", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
        }

        if (OrigemProcesso.PROCESSO_ABERTO_REQUERENTE.equals(origemProcesso)) {
            consulta.concatenar("AND processo.idUsuarioCriador = :idUsuarioCriador ");
            consulta.adicionarParametro("idUsuarioCriador", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
        }

        ArrayList<SituacaoProcesso> exetoSituacoes = new ArrayList<>();
        exetoSituacoes.add(SituacaoProcesso.LIBERACAO_CANCELADA);
        exetoSituacoes.add(SituacaoProcesso.AGUARDANDO_LIBERACAO);

        consulta.concatenar("AND processo.situacao NOT IN (:exetoSituacoes) ");
        consulta.adicionarParametro("exetoSituacoes", exetoSituacoes);

        if (idUsuarioLogado != null) {
            consulta.concatenar("AND processo.idUsuarioCriador = :idUsuarioCriador ");
            consulta.adicionarParametro("idUsuarioCriador", idUsuarioLogado);
        }

        if (cpfCnpj != null || nomeRequerente != null || !usuarioLogado) {
            consulta.concatenar(" AND processo.idProcesso IN ( ");
            consulta.concatenar("\t\tSELECT DISTINCT(proc.idProcesso) ");
            consulta.concatenar("       FROM ProcessoModel proc ");
            consulta.concatenar("       LEFT JOIN proc.localRequisicao localRequisicao ");
            consulta.concatenar("       LEFT JOIN proc.requerentes requerente ON requerente.principal = 'S' ");
            consulta.concatenar("\t\tWHERE processo.idProcesso IS NOT NULL ");

            if (cpfCnpj != null) {
                consulta.concatenar(" AND requerente.cpfCnpj = :cpfCnpj  ");
                consulta.adicionarParametro("cpfCnpj", cpfCnpj);
            }

            if (nomeRequerente != null) {
                consulta.concatenar("AND ( UPPER(requerente.nome) LIKE :nomeRequerente ");
                consulta.concatenar(" OR  UPPER(localRequisicao.nome) LIKE :nomeRequerente ");
                consulta.concatenar(" ) ");
                consulta.adicionarParametro("nomeRequerente", "%" + nomeRequerente.toUpperCase() + "%");
            }

            if (!usuarioLogado) {
                consulta.concatenar(" AND requerente.sigilo = :sigilo ");
                consulta.adicionarParametro("sigilo", false);
            }

            consulta.concatenar(" ) ");

        }

        if (!usuarioLogado) {
            consulta.concatenar("AND tipoProcesso.interno = :interno ");
            consulta.adicionarParametro("interno", SimNao.N);
        }

        return consulta;
    }

}
