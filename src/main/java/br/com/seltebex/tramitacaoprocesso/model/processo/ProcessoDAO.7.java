package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.LocalTramitacaoProcessoQuantidadeVO;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.NotificacaoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.utils.front.paginacao.Pagina;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class ProcessoDAO {

	private Conexao conexao;
	
	public NotificacaoProcessoVO contabilizarProcessoTodosLocaisCount(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada,
			final boolean supervisor, final Boolean regraVisualicaoFiscal, final boolean fiscal) {
		 
		ConsultaComParametros consultaCount = new ConsultaComParametros();
		consultaCount.concatenar(" SELECT new " + NotificacaoProcessoVO.class.getName() + " (");
		consultaCount.concatenar(" COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosAtrasados, ");
		consultaCount.concatenar(" COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosEmDia ");
		consultaCount.concatenar(" ) ");
		consultaCount.concatenar(" FROM ProcessoModel processo ");
		
		final ConsultaComParametros consulta = this.contabilizarProcessoTodosLocaisAbstrato(papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, consultaCount, null, null, null);
		
		return (NotificacaoProcessoVO) this.conexao.buscarResultadoUnico(consulta);
	}
	
	public List<LocalTramitacaoProcessoQuantidadeVO> listaQuantidadeProcessosPorLocal(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada, final boolean supervisor, final Boolean regraVisualicaoFiscal, final boolean fiscal) {
		ConsultaComParametros consultaCount = new ConsultaComParametros();
		consultaCount.concatenar(" SELECT new " + LocalTramitacaoProcessoQuantidadeVO.class.getName() + " (");
		consultaCount.concatenar(" ocorrencia.localTramitacao.nome, ");
		consultaCount.concatenar(" COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosAtrasados, ");
		consultaCount.concatenar(" COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosEmDia ");
		consultaCount.concatenar(" ) ");
		consultaCount.concatenar(" FROM ProcessoModel processo ");
		
		final ConsultaComParametros consulta = this.contabilizarProcessoTodosLocaisAbstrato(papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, consultaCount, null, null, null);
		consulta.concatenar(" AND ocorrencia.vigente = 1");
		consulta.concatenar(" GROUP BY ocorrencia.localTramitacao.nome");
		return this.conexao.buscar(consulta);
	}
	
	private ConsultaComParametros contabilizarProcessoTodosLocaisAbstrato(final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada, final boolean supervisor,
			final Boolean regraVisualicaoFiscal, final boolean fiscal, final ConsultaComParametros consultaExterna,
			final Boolean processosTramitadosNaWeb, final UUID idLocalTramitacao, final Integer autorOcorrencia) {

		final ConsultaComParametros consulta = new ConsultaComParametros();
		
		final ConsultaComParametros join = new ConsultaComParametros();

		join.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
		join.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ");
		join.concatenar(" JOIN ocorrencia.etapaProcesso etapaProcesso ");
		join.concatenar(" LEFT JOIN processo.requerentes requerente ");
		join.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");
		join.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");

		consulta.concatenar(" WHERE (processo.situacao like 'AGUARDANDO' ");
		consulta.concatenar(" OR processo.situacao like 'ENCAMINHADO' ");
		consulta.concatenar(" OR processo.situacao like 'RETORNO_ARQUIVO_PUBLICO') ");
		
		if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuarioLogado)
				&& !NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado) && (supervisor == false) && (fiscal == false || regraVisualicaoFiscal == true)) {

			join.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
			join.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");
			join.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON (ltp.localTramitacao = local) ");
			join.concatenar(" LEFT JOIN local.pessoas pessoas ");
			join.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");

			// Dispara sub-caso 01
			consulta.concatenar(" AND ( tipoProcesso.sigiloso = 'S' ");
			consulta.concatenar(" AND (ocorrencia.vigente = 1) ");
			consulta.concatenar(" AND ( ");
			consulta.concatenar("   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND ");
			consulta.concatenar("   (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
			consulta.concatenar(" ) ");

			// Dispara sub-caso 02
			consulta.concatenar(" OR ( ");
			consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' AND ");
			consulta.concatenar(" (ocorrencia.vigente = 1) AND ");
			consulta.concatenar("  pessoas.tipo.idTipoPessoaTramitacao = 1 AND ");
			consulta.concatenar("  pessoa.codigo = :codigoPessoaLogada ");
			consulta.concatenar(" ) ");

			// Dispara sub-caso 03
			if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {
				consulta.concatenar(" OR ( ");
				consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'ADMINISTRADOR' ");
				consulta.concatenar(" ) ");
			} else if (fiscal){
				//	se o usuário de login for Fiscal, o processo não sigiloso pode ser
				//	visualizado por ele independente do local de tramitação no processo;
				consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N')");
				consulta.concatenar(")");
				consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
			} else {
				// Dispara sub-caso 04
				consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
				consulta.concatenar("     AND (ocorrencia.vigente = 1)");
				consulta.concatenar("     AND (ltp.pessoa.codigo = :codigoPessoaLogada)");
				consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
				consulta.concatenar(" 	) ");
				consulta.concatenar(" ) ");

				consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
			}
		}

		if (idLocalTramitacao != null || autorOcorrencia != null ||
			(processosTramitadosNaWeb != null && processosTramitadosNaWeb)) {
			consulta.concatenar("  AND ocorrencia.vigente = 1 ");
			if (idLocalTramitacao != null) {
				consulta.concatenar("  AND ocorrencia.localTramitacao.idLocalTramitacao = :idLocalTramitacao");
				consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
			}
			if (autorOcorrencia != null) {
				consulta.concatenar("  AND ocorrencia.autor.codigo = :autorOcorrencia ");
				consulta.adicionarParametro("autorOcorrencia", autorOcorrencia);
			}
			if (processosTramitadosNaWeb != null && processosTramitadosNaWeb) {
				consulta.concatenar("  AND ocorrencia.idUsuarioCriador = :idUsuarioCriadorOcorrencia ");
				consulta.adicionarParametro("idUsuarioCriadorOcorrencia", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
			}
		}

		consultaExterna.concatenar(join);
		consultaExterna.concatenar(consulta);

		return consultaExterna;
	}
	
public Pagina<ProcessoModel> meusProcessosAbertos(final PessoaModel pessoa, final Integer numeroPaginaAtual, final Integer registroPorPagina, final String filter, final Boolean processosTramitadosNaWeb) {
		
		ConsultaComParametros countHeader = new ConsultaComParametros();
		countHeader.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso)");
		countHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consultacount = this.contabilizarProcessoUsuarioAbstrato(pessoa, countHeader, processosTramitadosNaWeb);
		countHeader.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo ");
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(consultacount);
		
		ConsultaComParametros consultaHeader = new ConsultaComParametros();
		consultaHeader.concatenar(" SELECT processo");
		consultaHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consulta = this.contabilizarProcessoUsuarioAbstrato(pessoa, consultaHeader, processosTramitadosNaWeb);
		consulta.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo ");
		consulta.concatenar(" GROUP BY processo.idProcesso ");
		consulta.concatenar(filter);
		
		List<ProcessoModel> listaConsulta = this.conexao.buscarPaginada(consulta, numeroPaginaAtual, registroPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
	}
	
	public Pagina<ProcessoModel> meusProcessosAtrasados(final PessoaModel pessoa, final Integer numeroPaginaAtual, final Integer registroPorPagina, final String filter, final Boolean processosTramitadosNaWeb) {
		
		ConsultaComParametros countHeader = new ConsultaComParametros();
		countHeader.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso)");
		countHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consultacount = this.contabilizarProcessoUsuarioAbstrato(pessoa, countHeader, processosTramitadosNaWeb);
		countHeader.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo ");
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(consultacount);
		
		ConsultaComParametros consultaHeader = new ConsultaComParametros();
		consultaHeader.concatenar(" SELECT processo");
		consultaHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consulta = this.contabilizarProcessoUsuarioAbstrato(pessoa, consultaHeader, processosTramitadosNaWeb);
		consulta.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo ");
		consulta.concatenar(" GROUP BY processo.idProcesso ");
		consulta.concatenar(filter);
		
		List<ProcessoModel> listaConsulta = this.conexao.buscarPaginada(consulta, numeroPaginaAtual, registroPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
	}
	
	public Pagina<ProcessoModel> processoAbertoLocal(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada, final boolean supervisor, final Boolean regraVisualicaoFiscal, final boolean fiscal,
			Integer numeroPaginaAtual, Integer registroPorPagina, String filter, final Boolean processosTramitadosNaWeb, final UUID idLocalTramitacao, final Integer autorOcorrencia) {
		
		ConsultaComParametros countHeader = new ConsultaComParametros();
		countHeader.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso)");
		countHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consultacount = this.contabilizarProcessoTodosLocaisAbstrato(papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, countHeader, processosTramitadosNaWeb, idLocalTramitacao, autorOcorrencia);
		countHeader.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo ");
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(consultacount);
		
		ConsultaComParametros consultaHeader = new ConsultaComParametros();
		consultaHeader.concatenar(" SELECT processo");
		consultaHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consulta = this.contabilizarProcessoTodosLocaisAbstrato(papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, consultaHeader, processosTramitadosNaWeb, idLocalTramitacao, autorOcorrencia);
		consulta.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo ");
		consulta.concatenar(" AND ocorrencia.vigente = 1");
		consulta.concatenar(" GROUP BY processo.idProcesso ");
		consulta.concatenar(filter);
		
		List<ProcessoModel> listaConsulta = this.conexao.buscarPaginada(consulta, numeroPaginaAtual, registroPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
		
		
	}
	
	public Pagina<ProcessoModel> processoAtrasadosLocal(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada, final boolean supervisor, final Boolean regraVisualicaoFiscal, final boolean fiscal,
			Integer numeroPaginaAtual, Integer registroPorPagina, String filter, final Boolean processosTramitadosNaWeb, final UUID idLocalTramitacao, final Integer autorOcorrencia) {
		
		ConsultaComParametros countHeader = new ConsultaComParametros();
		countHeader.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso)");
		countHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consultacount = this.contabilizarProcessoTodosLocaisAbstrato(papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, countHeader, processosTramitadosNaWeb, idLocalTramitacao, autorOcorrencia);
		consultacount.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo ");
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(consultacount);
		
		ConsultaComParametros consultaHeader = new ConsultaComParametros();
		consultaHeader.concatenar(" SELECT processo");
		consultaHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consulta = this.contabilizarProcessoTodosLocaisAbstrato(papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, consultaHeader, processosTramitadosNaWeb, idLocalTramitacao, autorOcorrencia);
		consulta.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo ");
		consulta.concatenar(" AND ocorrencia.vigente = 1");
		consulta.concatenar(" GROUP BY processo.idProcesso ");
		consulta.concatenar(filter);
		
		List<ProcessoModel> listaConsulta = this.conexao.buscarPaginada(consulta, numeroPaginaAtual, registroPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
		
		
	}
	
	public List<ProcessoOcorrenciaModel> buscarOcorrenciasVigentesPorLocalePessoa(final LocalTramitacaoPessoaModel ltp) {
        
        final ConsultaComParametros consulta = new ConsultaComParametros();
        
        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("  FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.autor = :pessoa ");
        consulta.concatenar("  AND ocorrencia.vigente = 1 ");
        consulta.concatenar("  AND ocorrencia.localTramitacao = :localTramitacao ");
        
        consulta.adicionarParametro("pessoa", ltp.getPessoa());
        consulta.adicionarParametro("localTramitacao", ltp.getLocalTramitacao());
        
        return this.conexao.buscar(consulta);
    }
	
	public List<UUID> buscarIdsProcessosTramiteEntidadeaPorIdClienteLogadoEIdClienteSelecionado(final UUID idClienteLogado, final UUID idClienteSelecionado) {
        
        final ConsultaComParametros consulta = new ConsultaComParametros();
        
        consulta.concatenar(" WITH ");
        consulta.concatenar(" processosentidadelogada AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" 	SELECT idprocesso ");
        consulta.concatenar(" 	FROM processoentidade ");
        consulta.concatenar(" 	WHERE idcliente = :idClienteLogado ");
        consulta.adicionarParametro("idClienteLogado", idClienteLogado.toString());
        consulta.concatenar(" ), ");
        
        consulta.concatenar(" processosentidadeselecionada AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" 	SELECT idprocesso ");
        consulta.concatenar(" 	FROM processoentidade ");
        consulta.concatenar(" 	WHERE idcliente = :idClienteSelecionado ");
        // sem cliente selecionado, o filtro abaixo não é aplicado e o parâmetro só precisa estar preenchido
        consulta.adicionarParametro("idClienteSelecionado",
                idClienteSelecionado != null ? idClienteSelecionado.toString() : idClienteLogado.toString());
        consulta.concatenar(" ) ");
        
        consulta.concatenar(" SELECT idprocesso ");
        consulta.concatenar(" FROM processo ");
        consulta.concatenar(" WHERE idprocesso IN (SELECT idprocesso FROM processosentidadelogada) ");
        
        if (idClienteSelecionado != null && !idClienteSelecionado.equals(idClienteLogado)) {
        	consulta.concatenar(" AND idprocesso IN (SELECT idprocesso FROM processosentidadeselecionada) ");
        }
        
        final Object retorno = this.conexao.buscarSqlNativo(consulta);
        
        final List<Object> resultados = (List<Object>)retorno;
        final List<UUID> idsProcessos = resultados.stream()
                .map(o -> UUID.fromString(o.toString()))
                .collect(Collectors.toList());
        return idsProcessos;
    }
	
	@SuppressWarnings("unchecked")
	public ProcessoAnexoModel buscarProcessoAnexoPorNomeArqLocal(String nomeArqLocal) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT anexo ");
		consulta.concatenar("FROM ProcessoAnexoModel anexo ");
		consulta.concatenar("WHERE anexo.nomeArqLocal = :nomeArqLocal ");
		
		consulta.adicionarParametro("nomeArqLocal", nomeArqLocal);
		
		return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
		
	}
	
	public ProcessoEntidadeModel gravar(final ProcessoEntidadeModel processoEntidade) {
        ProcessoEntidadeModel processoEntidadeRetorno = null;
        
        if (processoEntidade.getIdProcessoEntidade() == null) {
            processoEntidadeRetorno = (ProcessoEntidadeModel)this.conexao.inserir(processoEntidade);
        }
        else {
            processoEntidadeRetorno = (ProcessoEntidadeModel)this.conexao.atualizar(processoEntidade);
        }
        
        int atualizarAtributo = 0;
        if (processoEntidadeRetorno != null) {
        	atualizarAtributo = atualizarProcessoComoTramiteEntreEntidades(processoEntidadeRetorno.getIdProcesso());
        }
        
        if (atualizarAtributo == 0) {
        	processoEntidadeRetorno = null;
        }
        
        return processoEntidadeRetorno;
    }
	
	private int atualizarProcessoComoTramiteEntreEntidades(final UUID idProcesso) {
		
		final ConsultaComParametros consulta = new ConsultaComParametros();
		
		consulta.concatenar(" UPDATE processo ");
		consulta.concatenar(" SET tramitaentreentidades = 1 ");
		consulta.concatenar(" WHERE idprocesso = :idProcesso ");
		
		consulta.adicionarParametro("idProcesso", idProcesso.toString());
		
		int resultado = this.conexao.atualizarNativo(consulta);
		return resultado;
	}
	
	public boolean processoJaTramitaNoCliente(final UUID idProcesso, final UUID idCliente) {
		
		final ConsultaComParametros consulta = new ConsultaComParametros();
		
		consulta.concatenar(" SELECT idprocessoentidade ");
		consulta.concatenar(" FROM processoentidade ");
		consulta.concatenar(" WHERE idprocesso = :idProcesso ");
		
		consulta.adicionarParametro("idProcesso", idProcesso.toString());
		
		consulta.concatenar(" AND idcliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente.toString());
		
		final Object retorno = this.conexao.buscarSqlNativo(consulta);
		
		List<String> resultado = null;
		resultado = (List<String>)retorno;
		
		return resultado != null && resultado.size() > 0;
		
	}
	
}
