package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoModel;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class ProcessoDAO {

	private Conexao conexao;

	@SuppressWarnings("unchecked")
	public List<UUID> idsClientesDeProcessoTramitadoEntreEntidadesComEtapaTodosLocais(UUID idProcesso) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		// @formatter:off
		consulta.concatenar(" WITH "); 
		consulta.concatenar(" processoclientes AS "); 
		consulta.concatenar(" ( " ); 
		// DISTINCT keeps one row per client even when the process has many occurrences at that
		// client's locations, which the count below relies on.
		consulta.concatenar(" 	SELECT DISTINCT processo.idprocesso AS idprocesso, localtramitacao.idcliente AS idcliente "); 
		consulta.concatenar(" 	FROM processo "); 
		consulta.concatenar(" 	JOIN processoocorrencia ON processoocorrencia.idprocesso = processo.idprocesso "); 
		consulta.concatenar(" 	JOIN localtramitacao ON localtramitacao.idlocaltramitacao = processoocorrencia.idlocaltramitacao "); 
		consulta.concatenar(" 	WHERE processo.idprocesso = :idProcesso ");
		consulta.concatenar(" ), "); 
		consulta.concatenar(" processotramiteentreentidades AS "); 
		consulta.concatenar(" ( " ); 
		consulta.concatenar(" 	SELECT idprocesso "); 
		consulta.concatenar(" 	FROM processoclientes "); 
		consulta.concatenar(" 	GROUP BY idprocesso "); 
		// processoclientes is DISTINCT on (idprocesso, idcliente), so this count is the number of
		// distinct clients whose locations the process passed through. More than one means it
		// moved between entities; otherwise the query returns no rows.
		consulta.concatenar(" 	HAVING COUNT(idprocesso) > 1 "); 
		consulta.concatenar(" ), "); 
		consulta.concatenar(" clientesdoprocesso AS "); 
		consulta.concatenar(" ( "); 
		consulta.concatenar(" 	SELECT idcliente ");
		consulta.concatenar(" 	FROM processoclientes "); 
		consulta.concatenar(" 	WHERE idprocesso IN (SELECT idprocesso FROM processotramiteentreentidades) "); 
		consulta.concatenar(" ) ");
		consulta.concatenar(" SELECT idcliente FROM clientesdoprocesso ");
		// @formatter:on

		consulta.adicionarParametro("idProcesso", idProcesso.toString());

		List<Object> resultados = conexao.buscarSqlNativo(consulta);
		// The native query returns untyped values, so each is read through toString and parsed. A
		// value that is not a UUID string makes UUID.fromString throw.
		List<UUID> idsClientes = resultados.stream().map(o -> UUID.fromString(o.toString())).collect(Collectors.toList());
		return idsClientes;
	}

	public UUID buscarIdProcessoPorCodigoEExercicio(Integer codigo, Integer exercicio, UUID idCliente) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("SELECT processo.idProcesso ");
		consulta.concatenar("FROM ProcessoModel processo ");
		consulta.concatenar("WHERE processo.codigo = :codigo ");
		consulta.adicionarParametro("codigo", codigo);
		consulta.concatenar("AND processo.exercicio = :exercicio ");
		consulta.adicionarParametro("exercicio", exercicio);

		// The client filter is optional; without it, the match is on code and year across all
		// clients.
		if (idCliente != null) {
			consulta.concatenar("AND processo.idCliente = :idCliente ");
			consulta.adicionarParametro("idCliente", idCliente);
		}

		return (UUID) conexao.buscarResultadoUnico(consulta);
	}

	public List<UUID> buscarIdsProcessosTramiteEntidadeaPorIdClienteLogadoEIdClienteSelecionadoECodigoEExercicio(UUID idClienteLogado, UUID idClienteSelecionado, Integer codigo, Integer exercicio) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		// @formatter:off
		consulta.concatenar(" WITH ");
		consulta.concatenar(" processosentidadelogada AS ");
		consulta.concatenar(" ( ");
		consulta.concatenar(" 	SELECT idprocesso ");
		consulta.concatenar(" 	FROM processoentidade ");
		consulta.concatenar(" 	WHERE idcliente = :idClienteLogado ");
		// The native query compares against the UUID's text form, so idClienteLogado must not be
		// null.
		consulta.adicionarParametro("idClienteLogado", idClienteLogado.toString());
		consulta.concatenar(" ), ");

		consulta.concatenar(" processosentidadeselecionada AS ");
		consulta.concatenar(" ( ");
		consulta.concatenar(" 	SELECT idprocesso ");
		consulta.concatenar(" 	FROM processoentidade ");
		consulta.concatenar(" 	WHERE idcliente = :idClienteSelecionado ");
		consulta.adicionarParametro("idClienteSelecionado", idClienteSelecionado.toString());
		consulta.concatenar(" ) ");

		consulta.concatenar(" SELECT idprocesso ");
		consulta.concatenar(" FROM processo ");
		consulta.concatenar(" WHERE processo.idprocesso IN (SELECT idprocesso FROM processosentidadelogada) ");
		consulta.concatenar(" AND processo.codigo = :codigo");
		consulta.adicionarParametro("codigo", codigo);
		consulta.concatenar(" AND processo.exercicio = :exercicio");
		consulta.adicionarParametro("exercicio", exercicio);

		// With no selected client, or the same one as the logged client, the
		// processosentidadeselecionada CTE is still declared but not used. The result is then only
		// the logged client's processes with this code and year.
		if ((idClienteSelecionado != null) && !idClienteSelecionado.equals(idClienteLogado)) {
			consulta.concatenar(" AND idprocesso IN (SELECT idprocesso FROM processosentidadeselecionada) ");
		}
		// @formatter:on

		List<Object> resultados = conexao.buscarSqlNativo(consulta);
		List<UUID> idsProcessos = resultados.stream().map(o -> UUID.fromString(o.toString())).collect(Collectors.toList());
		return idsProcessos;
	}

	public List<ProcessoModel> buscarProcessosPorIdProcessoReferencia(UUID idProcessoPai) {
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar("SELECT processo ");
		consulta.concatenar("FROM ProcessoModel processo ");
		consulta.concatenar("WHERE processo.idProcessoReferencia = :idProcessoPai ");
		// The newest referencing processes come first, by code and then by year.
		consulta.concatenar("ORDER BY processo.codigo DESC, processo.exercicio DESC");
	
		consulta.adicionarParametro("idProcessoPai", idProcessoPai);
	
		return conexao.buscar(consulta);
	}

	public Boolean podeVisualizarWeb(UUID idProcesso, UUID idAnexo) {
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar("SELECT anexo.visualizaWeb ");
		consulta.concatenar("FROM ProcessoAnexoModel anexo ");
		consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
		consulta.concatenar("AND anexo.idProcessoAnexo = :idAnexo ");
	
		consulta.adicionarParametro("idProcesso", idProcesso);
		consulta.adicionarParametro("idAnexo", idAnexo);
	
		Boolean resultado = (Boolean) conexao.buscarResultadoUnico(consulta);
	
		// If no attachment matches the process and id, or its flag is null, the result is FALSE.
		return (resultado != null) ? resultado : Boolean.FALSE;
	}

	public Boolean atualizarVisualizaWeb(UUID idProcesso, UUID idAnexo, Boolean visualizaWeb) {
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar("UPDATE PROCESSOANEXO ");
		consulta.concatenar("SET VISUALIZAWEB = :visualizaWeb ");
		consulta.concatenar("WHERE IDPROCESSO = :idProcesso ");
		consulta.concatenar("AND IDPROCESSOANEXO = :idAnexo ");
	
		consulta.adicionarParametro("visualizaWeb", !visualizaWeb);
		consulta.adicionarParametro("idProcesso", idProcesso.toString());
		consulta.adicionarParametro("idAnexo", idAnexo.toString());
	
		EntityManager entityManager = conexao.getEntityManager();
		EntityTransaction entityTransaction = entityManager.getTransaction();
	
		try {
			entityTransaction.begin();
	
			int resultado = conexao.atualizarNativo(consulta);
	
			entityTransaction.commit();
	
			// The value is read back after commit. If no row matched, the result is FALSE without
			// another query.
			if (resultado > 0) {
				return podeVisualizarWeb(idProcesso, idAnexo);
			}
	
			return Boolean.FALSE;
		}catch(Exception e) {
			// Rollback runs only while the transaction is still active, for example after a
			// failure before or during commit. The original exception is rethrown.
			if(entityTransaction.isActive()) {
				entityTransaction.rollback();
			}
			
			throw e;
		}
		
		
	}

	public List<ProcessoAnexoModel> listarAnexoPorIdProcessoEIdProcessoOcorrenciaExterno(UUID idProcesso, UUID idProcessoOcorrencia, UUID idPessoaDonaDoAnexo) {
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar("SELECT anexo ");
		consulta.concatenar("FROM ProcessoAnexoModel anexo ");
		consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
		consulta.concatenar(" AND anexo.processoOcorrencia.idProcessoOcorrencia = :idProcessoOcorrencia ");
		// Only attachments not flagged as excluded are listed.
		consulta.concatenar(" AND anexo.excluido = 0 ");
	
		if (idPessoaDonaDoAnexo != null) {
			// When an owner is given, that person's attachments are always included. Attachments
			// of other people are included only when visualizaWeb is true. With no owner, no
			// visibility filter applies.
			consulta.concatenar(" AND (" 
					   + "        anexo.idPessoaAnexo = :idPessoaDonaDoAnexo "
					   + "    OR ("
					   + " anexo.idPessoaAnexo <> :idPessoaDonaDoAnexo "
					   + "         AND anexo.visualizaWeb = true "
					   + ")" 
					   + "  ) ");
	
			consulta.adicionarParametro("idPessoaDonaDoAnexo", idPessoaDonaDoAnexo);
		}
	
		consulta.adicionarParametro("idProcesso", idProcesso);
		consulta.adicionarParametro("idProcessoOcorrencia", idProcessoOcorrencia);
		consulta.concatenar(" ORDER BY anexo.codigo ASC ");
		return conexao.buscar(consulta);
	}

	public SubstituicaoAnexoHistoricoModel buscarAnexoHistorico (UUID idProcessoAnexoHistorico) {
		return (SubstituicaoAnexoHistoricoModel) conexao.buscar(SubstituicaoAnexoHistoricoModel.class, idProcessoAnexoHistorico);
	}

	@SuppressWarnings("unchecked")
	public List<ProcessoOcorrenciaModel> listarTramitacoesAnalitico(PesquisaGeralFiltroDTO filtro) {
		ProcessoAnaliticoQueryBuilder.ConsultaAnaliticaDTO consultaAnalitica = ProcessoAnaliticoQueryBuilder.init(filtro).montarSomenteLocaisExistentes().build();
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT ocorrencia ");
		consulta.concatenar(" FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar(consultaAnalitica.join());
		consulta.concatenar(consultaAnalitica.consulta());
		consulta.concatenar(consultaAnalitica.ordenacao());
		List<ProcessoOcorrenciaModel> ocorrencias = conexao.buscar(consulta);
		// Joins from the analytic builder can repeat an occurrence. The LinkedHashSet drops
		// repeats and keeps the first position of each, so the order from the query is preserved.
		return new ArrayList<>(new LinkedHashSet<>(ocorrencias));
	}

	public List<ProcessoOcorrenciaModel> listarTramitacoesAnaliticoComLocalExcluido(PesquisaGeralFiltroDTO filtro) {
		ProcessoAnaliticoQueryBuilder.ConsultaAnaliticaDTO consultaAnalitica = ProcessoAnaliticoQueryBuilder.init(filtro).montarSomenteLocaisExcluidos().build();
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT ocorrencia.idProcessoOcorrencia, processo, ocorrencia.codigo, ocorrencia.dataCriacao,  ocorrencia.vigente, ocorrencia.idUsuarioCriador, autor.idPessoa, autor.codigo ");
		consulta.concatenar(" FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar(consultaAnalitica.join());
		consulta.concatenar(consultaAnalitica.consulta());
		consulta.concatenar(consultaAnalitica.ordenacao());

		return ocorrenciasComLocalExcluidoSemRepeticao(conexao.buscar(consulta));
	}


	public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdsProcesso(Collection<UUID> idsProcesso) {
		// An empty or null collection returns an empty list without querying, which avoids binding
		// an empty IN parameter.
		if ((idsProcesso == null) || idsProcesso.isEmpty()) {
			return new ArrayList<>();
		}

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("SELECT ocorrencia ");
		consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar("LEFT JOIN ocorrencia.localTramitacao localTramitacao ");
		consulta.concatenar("WHERE ocorrencia.processo.idProcesso IN :idsProcesso ");
		// Keeps occurrences with no location or with a location that still has a code. Occurrences
		// whose location has no code are loaded separately below, so the two sets do not overlap.
		consulta.concatenar("  AND  ( ocorrencia.localTramitacao IS NULL OR localTramitacao.codigo IS NOT NULL ) ");

		consulta.concatenar("ORDER BY ocorrencia.processo.idProcesso, ocorrencia.codigo ASC ");

		consulta.adicionarParametro("idsProcesso", idsProcesso);

		List<ProcessoOcorrenciaModel> ocorrencias = new ArrayList<>(conexao.buscar(consulta));
		ocorrencias.addAll(buscarOcorrenciasComLocalExcluidoPorIdsProcesso(idsProcesso));
		// The two lists are merged, so the sort by process and then occurrence code is redone in
		// Java. Null codes go last within each process.
		ocorrencias.sort(Comparator.comparing((ProcessoOcorrenciaModel ocorrencia) -> ocorrencia.getProcesso().getIdProcesso())
				.thenComparing(ProcessoOcorrenciaModel::getCodigo, Comparator.nullsLast(Comparator.naturalOrder())));
		return ocorrencias;
	}

	/**
	 * Ocorrências cujo local de tramitação foi excluído (local referenciado sem código). Projeta apenas campos
	 * escalares e monta {@link OcorrenciaComLocalExcluido} a partir de cada linha.
	 */
	@SuppressWarnings("unchecked")
	private List<ProcessoOcorrenciaModel> buscarOcorrenciasComLocalExcluidoPorIdsProcesso(Collection<UUID> idsProcesso) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT ocorrencia.idProcessoOcorrencia, processo, ocorrencia.codigo, ocorrencia.dataCriacao,  ocorrencia.vigente, ocorrencia.idUsuarioCriador, autor.idPessoa, autor.codigo ");
		consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar("JOIN ocorrencia.processo processo ");
		consulta.concatenar("LEFT JOIN ocorrencia.localTramitacao localTramitacao ");
		consulta.concatenar("LEFT JOIN ocorrencia.autor autor ");
		consulta.concatenar("WHERE processo.idProcesso IN :idsProcesso ");
		consulta.concatenar("  AND  ocorrencia.localTramitacao IS NOT NULL AND localTramitacao.codigo IS NULL ");

		consulta.adicionarParametro("idsProcesso", idsProcesso);

		return ocorrenciasComLocalExcluidoSemRepeticao(conexao.buscar(consulta));
	}

	/**
	 * Converte as linhas {@code (idProcessoOcorrencia, processo, codigo, dataCriacao, vigente, idUsuarioCriador, idAutor, codigoAutor)} em DTOs mantendo a ordem original e sem repetir o id da ocorrência.
	 */
	private List<ProcessoOcorrenciaModel> ocorrenciasComLocalExcluidoSemRepeticao(List<Object[]> linhas) {
		Map<UUID, ProcessoOcorrenciaModel> porId = new LinkedHashMap<>();
		// putIfAbsent keeps the first row for each occurrence id. Later rows with the same id, for
		// example from the autor join, are ignored.
		linhas.forEach(linha -> porId.putIfAbsent((UUID) linha[0], OcorrenciaComLocalExcluido.deLinha(linha)));
		return new ArrayList<>(porId.values());
	}

	public Long contarTramitacoesAnalitico(PesquisaGeralFiltroDTO filtro) {
		ProcessoAnaliticoQueryBuilder.ConsultaAnaliticaDTO consultaAnalitica = ProcessoAnaliticoQueryBuilder.init(filtro).montar().build();
		ConsultaComParametros consulta = new ConsultaComParametros();

		// DISTINCT on the id matches the de-duplication done by the listing methods. Without it,
		// rows multiplied by joins would be counted more than once.
		consulta.concatenar(" SELECT COUNT(DISTINCT ocorrencia.idProcessoOcorrencia) ");
		consulta.concatenar(" FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar(consultaAnalitica.join());
		consulta.concatenar(consultaAnalitica.consulta());

		return (Long) conexao.buscarPrimeiroResultado(consulta);
	}

}
