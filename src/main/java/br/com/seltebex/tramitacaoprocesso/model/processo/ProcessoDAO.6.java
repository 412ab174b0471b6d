package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualConstant;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.NotificacaoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.referencia.ProcessoPrincipalQuantidade;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.utils.tratamento.TrataData;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProcessoDAO {

    private Conexao conexao;

    public Pagina<ProcessoModel> listarProcessoPaginado(PesquisaGeralFiltroDTO filtro) {
        ProcessoQueryBuilder.ConsultaProcessoDTO consultaProcesso = filtro.queryBuilder().build();

        ConsultaComParametros consultaCount = new ConsultaComParametros();
        consultaCount.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso) ");
        consultaCount.concatenar(" FROM ProcessoModel processo ");
        consultaCount.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ");
        consultaCount.concatenar(consultaProcesso.join());
        consultaCount.concatenar(consultaProcesso.consulta());
        consultaCount.concatenar(" AND ocorrencia.vigente = 1 OR ocorrencia IS NULL ");

        Long countProcesso = conexao.buscarPrimeiroResultado(consultaCount);
        if (countProcesso != null && countProcesso > 0) {
            ConsultaComParametros consultaPaginada = new ConsultaComParametros();
            consultaPaginada.concatenar(" SELECT processo ");
            consultaPaginada.concatenar(" FROM ProcessoModel processo ");
            consultaPaginada.concatenar(" LEFT JOIN FETCH processo.ocorrencias ocorrencia  ");
            consultaPaginada.concatenar(consultaProcesso.join());
            consultaPaginada.concatenar(consultaProcesso.consulta());
            consultaPaginada.concatenar(" AND ocorrencia.vigente = 1 OR ocorrencia IS NULL ");
            consultaPaginada.concatenar(" GROUP BY processo.idProcesso, ocorrencia.idProcessoOcorrencia ");
            consultaPaginada.concatenar(filtro.getSort());

            List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, filtro.getNumeroPaginaAtual(), filtro.getTake());

            return new Pagina<>(listaConsulta, countProcesso);
        }

        return new Pagina<>(new ArrayList<>(), 0);
    }

    public List<ProcessoModel> listarProcessosLiberacaoProcessoExterno(UUID idCliente, Date dataCriacaoInicio, Date dataCriacaoFinal, List<SituacaoProcesso> situacoes) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipoProcesso.liberacaoAutomaticaExterno = :liberacaoAutomaticaExterno ");
        consulta.adicionarParametro("liberacaoAutomaticaExterno", SimNao.N);
        if (dataCriacaoInicio != null) {
            consulta.concatenar("AND processo.dataCriacao >= :dataCriacaoInicio ");
            consulta.adicionarParametro("dataCriacaoInicio", dataCriacaoInicio);
        }
        if (dataCriacaoFinal != null) {
            consulta.concatenar("AND processo.dataCriacao <= :dataCriacaoFinal ");
            consulta.adicionarParametro("dataCriacaoFinal", TrataData.ajustarHoraPara23e59(dataCriacaoFinal));
        }
        if (situacoes != null && !situacoes.isEmpty()) {
            consulta.concatenar("AND processo.situacao in (:situacoes) ");
            consulta.adicionarParametro("situacoes", situacoes);
        }
        consulta.concatenar("AND processo.origem = :origemProcesso ");
        consulta.adicionarParametro("origemProcesso", OrigemProcesso.PROCESSO_ABERTO_REQUERENTE);

        return conexao.buscar(consulta);
    }

    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdProcessoESigiloTrue(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("  FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("  LEFT JOIN ocorrencia.autor autor ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.sigilo = true ");
        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    public List<ProcessoModel> listarProcessosFinalizados() {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar("   FROM ProcessoModel processo ");
        consulta.concatenar("   JOIN processo.ocorrencias ocorrencias");
        consulta.concatenar("  WHERE processo.finalizado = 'S' ");

        return conexao.buscar(consulta);
    }

    public UUID listarIdProcessoReferenciaPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo.idProcessoReferencia ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        List<UUID> idProcessoReferencia = conexao.buscar(consulta);
        return idProcessoReferencia.get(0);
    }


    public List<ProcessoModel> listarProcessosPorIdProcessoReferencia(UUID idProcessoReferencia) {
        return this.listarProcessosPorIdProcessoReferencia(idProcessoReferencia, false);
    }

    public List<ProcessoModel> listarProcessosPorIdProcessoReferencia(UUID idProcessoReferencia, boolean incluirReferencia, String... orderBy) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.idProcessoReferencia = :idProcessoReferencia ");
        consulta.adicionarParametro("idProcessoReferencia", idProcessoReferencia);

        if (incluirReferencia) {
            consulta.concatenar(" OR processo.idProcesso = :idProcessoReferencia ");
        }

        if (orderBy.length > 0) {
            consulta.concatenar(" ORDER BY ");
            consulta.concatenar(String.join(" , ", orderBy));
        }

        return conexao.buscar(consulta);
    }

    public ProcessoModel buscarProcessoUnicoPorIdProcessoReferencia(UUID idProcessoReferencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.idProcessoReferencia = :idProcessoReferencia ");
        consulta.adicionarParametro("idProcessoReferencia", idProcessoReferencia);

        return conexao.buscarPrimeiroResultado(consulta);
    }


    public List<PessoaModel> recuperarPessoasRelacionadas(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT DISTINCT(pessoa) ");
        consulta.concatenar(" FROM ProcessoModel proc ");
        consulta.concatenar(" LEFT JOIN proc.localRequisicao localRequisicao ");
        consulta.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
        consulta.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");

        consulta.concatenar(" LEFT JOIN proc.ocorrencias ocorrencia");

        consulta.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");
        consulta.concatenar(" LEFT JOIN local.pessoas pessoas ");
        consulta.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");


        consulta.concatenar(" WHERE proc.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    public List<ProcessoPrincipalQuantidade> listarIdProcessosReferenciadosEContagemDeReferencias(List<UUID> listaIdsProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo.idProcessoReferencia, COUNT(processo.idProcesso) ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.idProcessoReferencia IN (:listaIdsProcesso) ");
        consulta.adicionarParametro("listaIdsProcesso", listaIdsProcesso);
        consulta.concatenar(" GROUP BY processo.idProcessoReferencia ");

        List<Object> lista = conexao.buscar(consulta);

        List<ProcessoPrincipalQuantidade> retorno = new ArrayList<>();

        for (Object o : lista) {
            Object[] resultArray = (Object[]) o;
            ProcessoPrincipalQuantidade procQtd = new ProcessoPrincipalQuantidade();

            String tempStringId = resultArray[0].toString();
            String tempStringQtd = resultArray[1].toString();

            procQtd.setIdProcessoPrincipal(UUID.fromString(tempStringId));
            procQtd.setQtdProcessosVinculados(Integer.valueOf(tempStringQtd));

            retorno.add(procQtd);
        }

        return retorno;
    }
    public Integer quantidadeProcessosPorPasta(UUID idCliente, UUID idMesaVirtualPasta, NivelDeAutoridadePapel papelUsuarioLogado, Integer codigoPessoaLogada, String cpfCnpjPessoaLogada, boolean supervisorOuFiscal, UUID idUsuarioLogado) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT COALESCE(COUNT(processo.idProcesso), 0) ");
        consulta.concatenar("   FROM ProcessoModel processo ");
        consulta.concatenar("  WHERE processo.idProcesso in ( ");
        consulta.concatenar("          SELECT DISTINCT(proc.idProcesso) ");
        consulta.concatenar("            FROM ProcessoModel proc ");
        consulta.concatenar("            JOIN proc.tipoProcesso tipoProcesso ");
        consulta.concatenar("            JOIN proc.etapaProcesso etapaProcesso ");
        consulta.concatenar("            LEFT JOIN proc.requerentes requerente ON requerente.principal = 'S' ");
        consulta.concatenar("            LEFT JOIN proc.ocorrencias ocorrencia ON ocorrencia.vigente = 1");
        consulta.concatenar("            LEFT JOIN ocorrencia.localTramitacao local ");
        consulta.concatenar("            LEFT JOIN local.pessoas pessoas ");
        consulta.concatenar("            LEFT JOIN pessoas.pessoa pessoa ");
        consulta.concatenar("           WHERE proc.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuarioLogado) && !supervisorOuFiscal) {
            // Processos sigilosos: a visibilidade segue 'quemVisualizaProcessoSigiloso';
            // 'TODOS_LOCAL' vale para qualquer papel do usuário logado
            consulta.concatenar("AND ( tipoProcesso.sigiloso = 'S' ");
            consulta.concatenar(" AND ( ");
            consulta.concatenar("   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND ");
            consulta.concatenar("   pessoa.codigo = :codigoPessoaLogada ");
            consulta.concatenar(" ) ");
            consulta.concatenar(" OR ( ");
            consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' AND ");
            consulta.concatenar("  pessoas.tipo.idTipoPessoaTramitacao = 1 AND ");
            consulta.concatenar("  pessoa.codigo = :codigoPessoaLogada ");
            consulta.concatenar(" ) ");
            if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {
                consulta.concatenar(" OR ( ");
                consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'ADMINISTRADOR' ");
                consulta.concatenar(" ) ");
            }
            consulta.concatenar(" OR ( ");
            consulta.concatenar("  requerente.cpfCnpj = :cpfCnpjPessoaLogada ");
            consulta.concatenar(" ) ");
            consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
            consulta.adicionarParametro("cpfCnpjPessoaLogada", cpfCnpjPessoaLogada);
            consulta.concatenar(" OR tipoProcesso.sigiloso = 'N' ");
            consulta.concatenar(" ) ");
        }
        // Filtro por pasta: a pasta "todos" traz os processos que não estão em nenhuma pasta do usuário
        if (idMesaVirtualPasta != null) {
            if (idMesaVirtualPasta.equals(MesaVirtualConstant.ID_MESA_VIRTUAL_PASTA_TODOS)) {
                consulta.concatenar("   AND proc.idProcesso NOT IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  ");
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.mesaVirtualGaveta.idUsuario = :idUsuario ");

                consulta.adicionarParametro("idUsuario", idUsuarioLogado);

                consulta.concatenar("   ) ");
            } else {
                consulta.concatenar("   AND proc.idProcesso IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  ");
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.idMesaVirtualPasta = :idMesaVirtualPasta ");

                consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);
                consulta.concatenar("   ) ");
            }
        }

        consulta.concatenar("    ) ");

        Long numeroRegistros = conexao.buscarResultadoUnico(consulta);

        return numeroRegistros.intValue();
    }

    public ProcessoModel buscarProcessoPorCodigoAutenticacao(String codigoAutenticacao, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.codigoAutenticacao = :codigoAutenticacao ");
        consulta.adicionarParametro("codigoAutenticacao", codigoAutenticacao);
        consulta.concatenar(" AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscarPrimeiroResultado(consulta);
    }
    // Retorna os tipos de processo ligados ao cpf/cnpj do requerente, com a quantidade de processos de cada tipo
    public List<Object> buscarTipoProcessoAbertoPorCpfCnpj(String cpfCnpj ) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("  SELECT ");
        consulta.concatenar("    tp.idtipofluxoprocesso, ");
        consulta.concatenar("    tp.tipoprocesso, ");
        consulta.concatenar("    count(tp.idtipofluxoprocesso) ");
        consulta.concatenar("  FROM tipofluxoprocesso tp ");
        consulta.concatenar("  JOIN processo p ON p.idtipofluxoprocesso = tp.idtipofluxoprocesso ");
        consulta.concatenar("  JOIN processorequerente pr ON pr.idprocesso = p.idprocesso ");
        consulta.concatenar("  WHERE pr.cpfcnpj = :cpfCnpj ");        
        consulta.concatenar("  GROUP BY tp.idtipofluxoprocesso, tp.tipoprocesso ");
        consulta.concatenar("  ORDER BY tp.tipoprocesso; ");
        consulta.adicionarParametro("cpfCnpj", cpfCnpj);
        List<Object> resultado = conexao.buscarSqlNativo(consulta);
        
        return resultado;
    }

    //Busca os processos do requerente pelo cpf/cnpj e pelo tipo de fluxo escolhido
    public List<Object> buscarProcessoAbertoPorCpfCnpjEIdTipoFluxo (String cpfCnpj, String idTipoFluxo){
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT ");
        consulta.concatenar("   p.codigo, ");
        consulta.concatenar("   p.exercicio, ");
        consulta.concatenar("   p.situacao ");
        consulta.concatenar(" FROM processo p ");
        consulta.concatenar(" JOIN processorequerente pr ON pr.idprocesso = p.idprocesso ");
        consulta.concatenar(" JOIN tipofluxoprocesso tp ON tp.idtipofluxoprocesso = p.idtipofluxoprocesso ");
        consulta.concatenar(" WHERE pr.cpfcnpj = :cpfCnpj ");
        consulta.adicionarParametro("cpfCnpj", cpfCnpj);
        consulta.concatenar(" AND tp.idtipofluxoprocesso = :idTipoFluxo ");
        consulta.adicionarParametro("idTipoFluxo", idTipoFluxo);

        List<Object> resultado = conexao.buscarSqlNativo(consulta);
        
        return resultado;
    }

    private ConsultaComParametros contabilizarProcessoUsuarioAbstrato(PessoaModel pessoa, ConsultaComParametros consultaExterna, Boolean processosTramitadosNaWeb) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        ConsultaComParametros join = new ConsultaComParametros();

        join.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        join.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ON ocorrencia.vigente = 1 ");
        join.concatenar(" JOIN ocorrencia.etapaProcesso etapaProcesso ");
        join.concatenar(" LEFT JOIN processo.requerentes requerente ");
        join.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");

        consulta.concatenar(" WHERE ocorrencia.autor = :autor ");
        consulta.concatenar(" 	AND processo.efetivado = 1 ");
        consulta.concatenar(" AND (processo.situacao like 'AGUARDANDO' ");
        consulta.concatenar(" OR processo.situacao like 'ENCAMINHADO' ");
        consulta.concatenar(" OR processo.situacao like 'RETORNO_ARQUIVO_PUBLICO') ");

        if(processosTramitadosNaWeb != null && processosTramitadosNaWeb){
            consulta.concatenar("AND processo.idProcesso IN (  ");
            consulta.concatenar("  SELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel ocorrencia ");
            consulta.concatenar("  WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");
            consulta.concatenar("  AND ocorrencia.idUsuarioCriador = :idUsuarioCriadorOcorrencia ");

            consulta.adicionarParametro("idUsuarioCriadorOcorrencia", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));

            consulta.concatenar(") ");
        }

        consulta.adicionarParametro("autor", pessoa);

        consultaExterna.concatenar(join);
        consultaExterna.concatenar(consulta);

        return consultaExterna;
    }

    public NotificacaoProcessoVO contabilizarProcessoUsuario(PessoaModel pessoa) {
        ConsultaComParametros consultaHeader = new ConsultaComParametros();
        consultaHeader.concatenar(" SELECT new " + NotificacaoProcessoVO.class.getName() + " (");
        consultaHeader.concatenar(
                " COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosAtrasados, "
        );
        consultaHeader.concatenar(
                " COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosEmDia "
        );
        consultaHeader.concatenar(" ) ");

        consultaHeader.concatenar(" FROM ProcessoModel processo ");

        ConsultaComParametros consulta = contabilizarProcessoUsuarioAbstrato(pessoa, consultaHeader, null);

        return conexao.buscarResultadoUnico(consulta);
    }

}
