package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualConstant;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoSolicitacaoMesaVirtualProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.utils.tratamento.TrataData;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProcessoDAO {

    private Conexao conexao;
    
    
    
    public List<ProcessoModel> imprimir(
            UUID idTipoFluxoProcesso,
            List<SituacaoProcesso> situacoes,
            Integer codigo,
            Integer exercicioDe,
            Integer exercicioAte,
            String cpfCnpj,
            UUID idLocalTramitacao,
            Date dataCriacaoInicio,
            Date dataCriacaoFinal,
            Date dataTramitacaoInicio,
            Date dataTramitacaoFinal,
            boolean verificarUltimaOcorrencia,
            String nomeRequerente,
            Integer autorOcorrencia,
            String fase,
            UUID idEtapaProcesso,
            String descricaoProcesso,
            OrigemProcesso origemProcesso,
            UUID idUsuarioLogado,
            boolean listarProcessosTramitadosNaWeb,
            UUID idCliente,
            Boolean usuarioLogado,
            List<UUID> idsLocaltramitacao,
            boolean sigilo,
            TipoCaracteristica tipoCaracteristica,
            UUID idModeloFormulario,
            String descricaoFormulario) {

        ConsultaComParametros consulta = consultaPesquisaGeral(
                idTipoFluxoProcesso, situacoes, codigo, exercicioDe,
                exercicioAte, cpfCnpj, idLocalTramitacao, dataCriacaoInicio,
                dataCriacaoFinal, dataTramitacaoInicio, dataTramitacaoFinal,
                verificarUltimaOcorrencia, nomeRequerente, autorOcorrencia,
                fase, idEtapaProcesso, descricaoProcesso, origemProcesso,
                idUsuarioLogado, listarProcessosTramitadosNaWeb, idCliente,
                usuarioLogado, idsLocaltramitacao, sigilo, tipoCaracteristica, 
                idModeloFormulario, descricaoFormulario);
        
        ConsultaComParametros consultaAuxiliar = new ConsultaComParametros();
        consultaAuxiliar.concatenar(" SELECT processo ");
        consultaAuxiliar.concatenar(consulta);
        return conexao.buscar(consultaAuxiliar);

    }
        
    public List<ProcessoModel> imprimirListaProcesso(
        UUID idTipoFluxoProcesso, 
        List<SituacaoProcesso> situacoes, 
        Integer codigo,
        Integer exercicioDe,
        Integer exercicioAte,
        String cpfCnpj,
        UUID idLocalTramitacao,
        Date dataCriacaoInicio,
        Date dataCriacaoFinal,
        Date dataTramitacaoInicio,
        Date dataTramitacaoFinal,
        boolean verificarUltimaOcorrencia,
        String nomeRequerente,
        Integer autorOcorrencia,
        String fase,
        UUID idEtapaProcesso,
        String descricaoProcesso,
        OrigemProcesso origemProcesso,
        UUID idUsuarioLogado,
        boolean listarProcessosTramitadosNaWeb,
        UUID idCliente,
        Boolean usuarioLogado,
        List<UUID> idsLocaltramitacao,
        boolean sigilo,
        TipoCaracteristica tipoCaracteristica,
        UUID idModeloFormulario,
        String descricaoFormulario,
        NivelDeAutoridadePapel papelUsuarioLogado,
        boolean fiscal,
        Boolean regraVisualicaoFiscal,
        boolean supervisor,
        Integer codigoPessoaLogada,
        String cpfCnpjPessoaLogada,
        List<UUID> idsLocalTramitacao,
        Integer codigoResponsavel,
        NivelUrgencia nivelUrgencia,
        Boolean somenteMeusProcessos,
        Boolean aceiteEletronico,
        Boolean efetivado,
        SimNao finalizado,
        UUID idMesaVirtualPasta,
        TipoSolicitacaoMesaVirtualProcesso tipoSolicitacao, 
        Boolean processosAtrasados,
        String filter,
        String orderBy) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        ConsultaComParametros consultaHeader = new ConsultaComParametros();
        ConsultaComParametros join = new ConsultaComParametros();
        consultaHeader.concatenar(" SELECT processo ");
        consultaHeader.concatenar(" FROM ProcessoModel processo ");
        join.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        join.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        join.concatenar(" LEFT JOIN processo.requerentes requerente ");
        join.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");
        join.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ON ocorrencia.vigente = 1 ");

            consulta.concatenar(" WHERE processo.idCliente = :idCliente ");
            consulta.adicionarParametro("idCliente", idCliente);
        
            if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuarioLogado) && !NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {

                if (!supervisor && (!fiscal || regraVisualicaoFiscal)) {
                    join.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
                    join.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");
                    join.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");
                    join.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON (ltp.localTramitacao = local) ");
                    join.concatenar(" LEFT JOIN local.pessoas pessoas ");
                    join.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");

                    consulta.concatenar(" AND ( tipoProcesso.sigiloso = 'S' ");
                    consulta.concatenar(" AND (ocorrencia.vigente = 1) ");
                    consulta.concatenar(" AND ( ");
                    consulta.concatenar("   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND ");
                    consulta.concatenar("   (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
                    consulta.concatenar(" ) ");
                    consulta.concatenar(" OR ( ");
                    consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' AND ");
                    consulta.concatenar(" (ocorrencia.vigente = 1) AND ");
                    consulta.concatenar("  pessoas.tipo.idTipoPessoaTramitacao = 1 AND ");
                    consulta.concatenar("  pessoa.codigo = :codigoPessoaLogada ");
                    consulta.concatenar(" ) ");
                    if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {
                        consulta.concatenar(" OR ( ");
                        consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'ADMINISTRADOR' ");
                        consulta.concatenar(" ) ");
                    }
                    if (!fiscal) {
                        consulta.concatenar(" OR ( requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
                        consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
                        consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
                        consulta.concatenar(" \t  OR (tipoProcesso.sigiloso = 'N' AND ocorrencia.autor.codigo = :codigoPessoaLogada) ");
                        consulta.concatenar(" \t) ");
                        consulta.concatenar(" ) ");
                        consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
                        consulta.adicionarParametro("cpfCnpjPessoaLogada", cpfCnpjPessoaLogada);
                    } else if (fiscal) {
                        consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N')");
                        consulta.concatenar(")");
                        consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
                    } else {

                        consulta.concatenar(" OR (requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
                        consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
                        consulta.concatenar("     AND (ocorrencia.vigente = 1)");
                        consulta.concatenar("     AND (ltp.pessoa.codigo = :codigoPessoaLogada)");
                        consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
                        consulta.concatenar(" \t) ");
                        consulta.concatenar(" ) ");
                        consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
                        consulta.adicionarParametro("cpfCnpjPessoaLogada", cpfCnpjPessoaLogada);

                    }
                }
            }

       	 if (dataCriacaoInicio != null) {
            consulta.concatenar(" AND processo.dataCriacao >= :dataCriacaoInicio ");
            consulta.adicionarParametro("dataCriacaoInicio", dataCriacaoInicio);
        }
        if (dataCriacaoFinal != null) {
            consulta.concatenar(" AND processo.dataCriacao <= :dataCriacaoFinal ");
            consulta.adicionarParametro("dataCriacaoFinal", TrataData.ajustarHoraPara23e59(dataCriacaoFinal));
        }
        if (codigo != null) {
            consulta.concatenar(" AND processo.codigo = :codigo ");
            consulta.adicionarParametro("codigo", codigo);
        }
        if (exercicioDe != null && exercicioAte != null) {
            consulta.concatenar(" AND processo.exercicio >= :exercicio ");
            consulta.adicionarParametro("exercicio", exercicioDe);

            consulta.concatenar(" AND processo.exercicio <= :exercicioAte ");
            consulta.adicionarParametro("exercicioAte", exercicioAte);

        } else if (exercicioDe != null) {
            consulta.concatenar(" AND processo.exercicio = :exercicio ");
            consulta.adicionarParametro("exercicio", exercicioDe);
        }

        if (situacoes != null && !situacoes.isEmpty()) {
            consulta.concatenar(" AND processo.situacao in (:situacoes) ");
            consulta.adicionarParametro("situacoes", situacoes);
        }
        
        if (origemProcesso != null) {
            consulta.concatenar(" AND processo.origem = :origemProcesso ");
            consulta.adicionarParametro("origemProcesso", origemProcesso);
        }
        
        if (tipoCaracteristica != null) {
            consulta.concatenar(" AND tipoProcesso.tipoCaracteristica = :tipoCaracteristica  ");
            consulta.adicionarParametro("tipoCaracteristica", tipoCaracteristica);
            if (tipoCaracteristica.equals(TipoCaracteristica.FORMULARIO) && idModeloFormulario != null) {
                consulta.concatenar(" AND tipoProcesso.modeloFormulario.idModeloFormulario = :idModeloFormulario  ");
                consulta.adicionarParametro("idModeloFormulario", idModeloFormulario);
            }
        }
        
        if (descricaoProcesso != null) {
            consulta.concatenar(" AND UPPER(processo.descricaoProcesso) LIKE :descricao ");
            consulta.adicionarParametro("descricao", "%" + descricaoProcesso.toUpperCase() + "%");
        }
        
        if (descricaoFormulario != null) {
            consulta.concatenar(" AND UPPER(tipoProcesso.modeloFormulario.descricao) LIKE :descricaoFormulario ");
            consulta.adicionarParametro("descricaoFormulario", "%" + descricaoFormulario.toUpperCase() + "%");
        }

        // Filtros sobre a ocorrência vigente
        if ((idsLocalTramitacao != null && !idsLocalTramitacao.isEmpty())
                || codigoResponsavel != null
                || nivelUrgencia != null
                || dataTramitacaoInicio != null
                || dataTramitacaoFinal != null
                || autorOcorrencia != null
                || listarProcessosTramitadosNaWeb
                || verificarUltimaOcorrencia) {
            consulta.concatenar("  AND ocorrencia.vigente = 1");
            
            if (idsLocalTramitacao != null && !idsLocalTramitacao.isEmpty()) {
                consulta.concatenar("  AND ocorrencia.localTramitacao.idLocalTramitacao in (:idsLocalTramitacao) ");
                consulta.adicionarParametro("idsLocalTramitacao", idsLocalTramitacao);
            }
            
            if (codigoResponsavel != null) {
                consulta.concatenar("  AND ocorrencia.autor.codigo = :codigoResposavel ");
                consulta.adicionarParametro("codigoResposavel", codigoResponsavel);
            }
            
            if(nivelUrgencia != null){
                consulta.concatenar("  AND ocorrencia.nivelUrgencia = :nivelUrgencia ");
                consulta.adicionarParametro("nivelUrgencia", nivelUrgencia);
            }

            if (verificarUltimaOcorrencia) {
                consulta.concatenar("  AND ocorrencia.codigo = "
                        + "(SELECT max(o.codigo) "
                        + "from ProcessoOcorrenciaModel o WHERE o.processo.idProcesso = processo.idProcesso) ");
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
                // Usuário criador das ocorrências tramitadas pela web
                consulta.adicionarParametro("idUsuarioCriadorOcorrencia", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
            }
        }

        if (somenteMeusProcessos != null) {
            consulta.concatenar(" AND processo.idUsuarioCriador = :idUsuarioCriador ");
            consulta.adicionarParametro("idUsuarioCriador", idUsuarioLogado);
        }
        
        
        if (idTipoFluxoProcesso != null) {
        	consulta.concatenar(" AND tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        	consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        }
        
        //Dados atendimento
        if (fase != null){
            consulta.concatenar(" AND etapaProcesso.fase = :fase ");
            consulta.adicionarParametro("fase", fase);
        }
        if (idEtapaProcesso != null) {
            consulta.concatenar(" AND etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
            consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        }
		
        //Dados do requerente
        if (nomeRequerente != null) {
            consulta.concatenar(" AND ( UPPER(requerente.nome) LIKE :nomeRequerente ");
            consulta.concatenar(" OR  UPPER(localRequisicao.nome) LIKE :nomeRequerente ");
            consulta.concatenar(" ) ");
            consulta.adicionarParametro("nomeRequerente", "%" + nomeRequerente.toUpperCase() + "%");
        }

        if (cpfCnpj != null) {
            consulta.concatenar(" AND requerente.cpfCnpj LIKE :cpfCnpj ");
            consulta.adicionarParametro("cpfCnpj", "%" + cpfCnpj + "%");
        }

        
        //Caso não seja usuario logado
        if (idUsuarioLogado == null) {
            consulta.concatenar(" AND requerente.sigilo = :sigilo ");
            consulta.adicionarParametro("sigilo", false);
            
            consulta.concatenar(" AND tipoProcesso.interno = :interno ");
            consulta.adicionarParametro("interno", SimNao.N);
        }
        if (aceiteEletronico != null) {
            consulta.concatenar(" AND processo.aceiteEletronico = :aceiteEletronico ");
            consulta.adicionarParametro("aceiteEletronico", aceiteEletronico);
        }
        if (efetivado != null) {
            consulta.concatenar(" AND processo.efetivado = :efetivado ");
            consulta.adicionarParametro("efetivado", efetivado);
        }
        if (finalizado != null) {
            consulta.concatenar(" AND processo.finalizado = :finalizado ");
            consulta.adicionarParametro("finalizado", finalizado);
        }
        if (idMesaVirtualPasta != null) {
            if (idMesaVirtualPasta.equals(MesaVirtualConstant.ID_MESA_VIRTUAL_PASTA_TODOS)) {
                consulta.concatenar("   AND processo.idProcesso NOT IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  "); 
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.mesaVirtualGaveta.idUsuario = :idUsuario ");                      
                consulta.adicionarParametro("idUsuario", idUsuarioLogado);
                consulta.concatenar("   ) ");  
            } else {
                consulta.concatenar("   AND processo.idProcesso IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  "); 
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.idMesaVirtualPasta = :idMesaVirtualPasta ");                      
                consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta); 
                consulta.concatenar("   ) "); 
            }
        }
        
        //Tipo solicitacao para mesa virtual
        if (tipoSolicitacao != null) {
            if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_PENDENTES.equals(tipoSolicitacao)) {
                consulta.concatenar(" AND processo.finalizado = 'N' ");
            } else if (TipoSolicitacaoMesaVirtualProcesso.MEUS_PROCESSOS_ABERTOS.equals(tipoSolicitacao)) {
                consulta.concatenar(" AND processo.idUsuarioCriador = :idUsuarioLogado ");
                consulta.adicionarParametro("idUsuarioLogado", idUsuarioLogado);
            } else if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_ABERTO_LOCAL.equals(tipoSolicitacao)) {
                consulta.concatenar(" AND processo.localRequisicao.idLocalTramitacao IS NOT NULL ");
            } else if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_AGUARDANDO_LIBERACAO.equals(tipoSolicitacao)) {
                consulta.concatenar(" AND processo.situacao in ('AGUARDANDO_LIBERACAO', 'LIBERACAO_CANCELADA' ) ");
            } else {
                consulta.concatenar(" AND processo.tipoProcesso.tipoCaracteristica = 'GERAL_ATUALIZACAO_CADASTRAL' ");
                consulta.concatenar(" AND processo.finalizado = 'N' ");
            }
        }

        if (processosAtrasados != null) {
            consulta.concatenar(" AND ( (processo.dataPrevisaoEtapa < :dataAtual AND processo.finalizado = 'N') ");
            consulta.concatenar("   OR (processo.dataPrevisaoEtapa < processo.dataAtualizacao AND processo.finalizado = 'S') ");
            consulta.concatenar("  )");
            consulta.adicionarParametro("dataAtual", TrataData.ajustarHoraPara23e59(new Date()));
        }

        if(filter != null && !filter.isBlank() && filter != "") {
            consulta.concatenar(filter);
        }
        consultaHeader.concatenar(join);
        consultaHeader.concatenar(consulta);
        consultaHeader.concatenar(" GROUP BY processo.idProcesso ");
        consultaHeader.concatenar(orderBy);
                  
        return conexao.buscar(consultaHeader);
    }
    
    public List<ProcessoModel> buscarProcessoPorExercicioECpf(Integer exercicio, UUID idCliente, String cpfCnpj) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);
        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND processo.idProcesso in ( ");
        consulta.concatenar("  SELECT requerente.processo.idProcesso ");
        consulta.concatenar("    FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("   WHERE requerente.cpfCnpj = :cpfCnpj ");
        consulta.adicionarParametro("cpfCnpj", cpfCnpj);
        consulta.concatenar(" ) ");

        return conexao.buscar(consulta);
    }

    public List<ProcessoModel> buscarProcessoPorId(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    public List<ProcessoAnexoModel> listarAnexoPorIdProcessoEIdProcessoOcorrencia(UUID idProcesso, UUID idProcessoOcorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("  AND anexo.processoOcorrencia.idProcessoOcorrencia = :idProcessoOcorrencia ");
        consulta.adicionarParametro("idProcessoOcorrencia", idProcessoOcorrencia);
        consulta.concatenar(" AND anexo.excluido = false ");
        consulta.concatenar("ORDER BY anexo.codigo ASC ");

        return conexao.buscar(consulta);
    }  
}
