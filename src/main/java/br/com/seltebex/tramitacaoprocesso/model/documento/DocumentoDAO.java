/*
 * Builds and runs HQL and native SQL queries over documents, their signature rows
 * (DocumentoAssinaturaModel) and their observations, all through the one Conexao given to the
 * constructor. Each query method builds a ConsultaComParametros by appending text fragments and
 * binding named parameters. It then passes that query to a conexao call that returns a single
 * result, a list, a page or native rows. The paged listings build one FROM/WHERE body, put a COUNT
 * select in front of it once and an entity select plus ordering in front of it once, and return
 * both results together in a Pagina. The three gravar overloads choose between insert and update
 * by whether the entity's id is still null.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoParamsVO;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoVO;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class DocumentoDAO {

	/**
	 * Every method on an instance runs through this connection; it is assigned only in the
	 * constructor.
	 */
	private Conexao conexao;
	
	public DocumentoDAO(Conexao conexao){
		this.conexao = conexao;
	}
	
	/**
	 * A missing document becomes Optional.empty() instead of null. The DocumentoModel result goes
	 * into an Optional<AnexoWrapper>, which compiles only because DocumentoModel is assignable to
	 * AnexoWrapper.
	 */
	public Optional<AnexoWrapper> buscarDocumentoAnexoWrapperPorId(UUID idDocumento) {
		return Optional.ofNullable(this.buscarDocumentoPorIdDocumento(idDocumento));
	}

	/**
	 * Only d is selected, so the left join to localTramitacao does not change which row comes
	 * back. No dataExclusao condition is applied, so a logically deleted document is still found
	 * by its id.
	 */
	public DocumentoModel buscarDocumentoPorIdDocumento(UUID idDocumento) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT d ");
		consulta.concatenar("  FROM DocumentoModel d ");
		consulta.concatenar("  LEFT JOIN d.localTramitacao l ");
		consulta.concatenar(" WHERE d.idDocumento = :idDocumento ");
		consulta.adicionarParametro("idDocumento", idDocumento);
		
		return conexao.buscarResultadoUnico(consulta);
	}
	
	
	/**
	 * A document whose idDocumento is null goes to inserirSemLogAtualizacao; any other goes to
	 * atualizar. Either way the method returns whatever conexao returns for that call.
	 */
	public DocumentoModel gravar(DocumentoModel documento) {
		if (documento.getIdDocumento() == null) {
		return conexao.inserirSemLogAtualizacao(documento);
		} else {
		return conexao.atualizar(documento);
		}
		
	}


	public void excluir(DocumentoModel documento) {
		conexao.excluir(documento);
	}


	public void excluirLogicamente(DocumentoModel documento) {
		conexao.excluirLogicamente(documento);
	}


	public void reverterExclusaoLogica(DocumentoModel documento) {
		conexao.reverterExclusaoLogica(documento);
	}


	/**
	 * COALESCE turns "no rows" into 0. For example, a client with no documents in the given
	 * exercicio gets 0, and a client whose documents there have codes 3 and 7 gets 7. Logically
	 * deleted documents are not excluded, so their codes still count toward the maximum.
	 */
	public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente, Integer exercicio) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT COALESCE(MAX(documento.codigo),0) ");
		consulta.concatenar("FROM DocumentoModel documento ");
		consulta.concatenar("WHERE documento.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar("  AND documento.exercicio = :exercicio ");
		consulta.adicionarParametro("exercicio", exercicio);
		
		return conexao.buscarResultadoUnico(consulta);
	}


	/**
	 * This keeps the signature whose dataAssinatura equals the latest dataAssinatura among the
	 * same document's assinantes. The equality test in WHERE drops the null rows of the left join,
	 * and rows with a null dataAssinatura never match. So a document with no signed rows yields no
	 * row, and two rows sharing the latest timestamp both match.
	 */
	public DocumentoAssinaturaModel buscarUltimoAssinaturaPorIdDocumento(UUID idDocumento) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documentoAssinatura ");
		consulta.concatenar("FROM DocumentoModel documento ");
		consulta.concatenar("LEFT JOIN documento.assinantes documentoAssinatura ");
		consulta.concatenar("WHERE documento.idDocumento = :idDocumento ");
		consulta.concatenar("  AND documentoAssinatura.dataAssinatura = (");
		consulta.concatenar("    SELECT MAX(da.dataAssinatura) ");
		consulta.concatenar("    FROM documento.assinantes da ");
		consulta.concatenar("  )");
		consulta.adicionarParametro("idDocumento", idDocumento);
		return conexao.buscarResultadoUnico(consulta);
	}
	
	/**
	 * This is the shared FROM fragment with the aliases documento, local, pasta and gaveta.
	 * hqlFiltroCompartilhamento refers to documento, pasta and gaveta, so it is only valid after
	 * this fragment.
	 */
	static String hqlJoinsListagemCompartilhada() {
		return "  FROM DocumentoModel documento"
				+ "   LEFT JOIN documento.localTramitacao local"
				+ "   LEFT JOIN documento.mesaVirtualPasta pasta"
				+ "   LEFT JOIN pasta.mesaVirtualGaveta gaveta ";
	}
	
	/**
	 * The EXISTS parenthesis is left open so the caller can add more dc conditions and then append
	 * the closing " ) ". A non-deleted share matches if it points at the document itself, at its
	 * folder or at its folder's drawer. For example, a document inside a shared folder qualifies
	 * even though no share names the document directly.
	 */
	static String hqlFiltroCompartilhamento() {
		return " AND EXISTS ("
				+"    SELECT 1"
				+ "      FROM DocumentoCompartilhadoModel dc"
				+ "      LEFT JOIN dc.documento dcd"
				+ "     WHERE dc.dataExclusao IS NULL"
				+ "       AND ( dcd.idDocumento = documento.idDocumento"
				+ "          OR dc.mesaVirtualPasta.idMesaVirtualPasta = pasta.idMesaVirtualPasta"
				+ "          OR dc.mesaVirtualGaveta.idMesaVirtualGaveta = gaveta.idMesaVirtualGaveta ) ";
	}
	
	/**
	 * The body built here is reused for the count and for the page. That keeps the total in the
	 * returned Pagina computed over exactly the same filters as the listed rows.
	 */
	public Pagina<DocumentoModel> listarDocumentos(
		DocumentoCompartilhadoParamsVO docCompartilhadoParams, ParamsPaginacaoVO paramsPaginacaoVO) {

		// montando where clause daas querys (count / paginada)
		ConsultaComParametros consulta = new ConsultaComParametros();
		// The body begins at FROM, so the count select and the entity select can each be placed in
		// front of it.
		consulta.concatenar(hqlJoinsListagemCompartilhada());
		// Only non-deleted documents of the given client are listed, whatever other filters are
		// set.
		consulta.concatenar(" WHERE documento.idCliente = :idCliente ");
		consulta.concatenar(" AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("idCliente", docCompartilhadoParams.getIdCliente());
		
		// filtrando conforme pasta selecionada
		if(docCompartilhadoParams.getIdMesaVirtualPasta() != null) {
			// pasta comes from a left join, so this condition also drops documents that have no
			// folder.
			consulta.concatenar("  AND pasta.idMesaVirtualPasta = :idMesaVirtualPasta ");
			consulta.adicionarParametro("idMesaVirtualPasta", docCompartilhadoParams.getIdMesaVirtualPasta());
		}
	
		if (docCompartilhadoParams.getDataCriacaoInicio() != null) {
			// The start date is bound exactly as received.
			consulta.concatenar("AND documento.dataCriacao >= :dataCriacaoInicio ");
			consulta.adicionarParametro("dataCriacaoInicio", docCompartilhadoParams.getDataCriacaoInicio());
		}

		if (docCompartilhadoParams.getDataCriacaoFinal() != null) {
			consulta.concatenar("AND documento.dataCriacao <= :dataCriacaoFinal ");
			// The end date goes through TreatDate.ajustaHoraPara23e59 before binding; the start
			// date above does not.
			consulta.adicionarParametro("dataCriacaoFinal", TreatDate.ajustaHoraPara23e59(docCompartilhadoParams.getDataCriacaoFinal()) );
		}

		// A null or empty list adds no condition, so documents in every situacao are listed rather
		// than none.
		if (docCompartilhadoParams.getSituacoes() != null && !docCompartilhadoParams.getSituacoes().isEmpty()) {
			consulta.concatenar("AND documento.situacao in (:situacoes) ");
			consulta.adicionarParametro("situacoes", docCompartilhadoParams.getSituacoes());
		}
		
		// Filtrando documentos de despesa
		// Só aplicar na pasta integrada
		if (docCompartilhadoParams.isPastaIntegrada()) {

			// This runs only for an integrated folder. There, a null tipoDocumentoDespesa does not
			// lift the filter; it limits the list to documents with no expense type.
			if (docCompartilhadoParams.getTipoDocumentoDespesa() != null) {
				consulta.concatenar("AND documento.tipoDocumentoDespesa = :tipoDocumentoDespesa ");
				consulta.adicionarParametro("tipoDocumentoDespesa", docCompartilhadoParams.getTipoDocumentoDespesa());
			} else {
				consulta.concatenar("AND documento.tipoDocumentoDespesa IS NULL ");
			}
		}
		
		
		// The grid filter is appended as raw HQL text, so it has to start with its own AND and use
		// this query's aliases. getFilter() must not be null, because isBlank is called on it
		// before anything else.
		if (!paramsPaginacaoVO.getFilter().isBlank() && paramsPaginacaoVO.getFilter() != "") {
			consulta.concatenar(paramsPaginacaoVO.getFilter());
		}
		
		// Only one share criterion is applied. When both ids are set, idPessoaCompartilhada is
		// used and idUsuarioCompartilhador is ignored.
		if(docCompartilhadoParams.getIdPessoaCompartilhada() != null || docCompartilhadoParams.getIdUsuarioCompartilhador() != null) {
			consulta.concatenar(hqlFiltroCompartilhamento());
				
			if (docCompartilhadoParams.getIdPessoaCompartilhada() != null) {
				consulta.concatenar("      AND dc.pessoa.idPessoa = :idPessoaCompartilhada ");
				consulta.adicionarParametro("idPessoaCompartilhada", docCompartilhadoParams.getIdPessoaCompartilhada());
			} else {
				consulta.concatenar("      AND dc.idUsuarioCriador = :idUsuarioCompartilhador ");
				consulta.adicionarParametro("idUsuarioCompartilhador", docCompartilhadoParams.getIdUsuarioCompartilhador());
			}
		
			// This closes the EXISTS parenthesis that hqlFiltroCompartilhamento leaves open;
			// without it the query text is unbalanced.
			consulta.concatenar(" ) ");

		}
		
		// iniciando a montagem das queries(select) finais
		
		ConsultaComParametros contador = new ConsultaComParametros();
		contador.concatenar(" SELECT COUNT(documento.idDocumento) ");
		// The count is built from the same body text, so it sees the same joins and conditions as
		// the page query.
		contador.concatenar(consulta);
		
		Long numeroRegistros = conexao.buscarResultadoUnico(contador);

		ConsultaComParametros consultaPaginada = new ConsultaComParametros();
		consultaPaginada.concatenar(" SELECT documento ");
		consultaPaginada.concatenar(consulta);
		// getSort() is appended after the WHERE body, so it must be a complete trailing ORDER BY
		// clause or empty.
		consultaPaginada.concatenar(paramsPaginacaoVO.getSort());
		
		// The total comes from the count and does not depend on paging. For example, 45 matches
		// with a take of 10 give a page of at most 10 rows and a total of 45.
		List<DocumentoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, 
				paramsPaginacaoVO.getNumeroPaginaAtual(), paramsPaginacaoVO.getTake());
		
		return new Pagina<>(listaConsulta, numeroRegistros);
	}


	/**
	 * Lists the documents on which the given person has a non-deleted signature row that was
	 * viewed or signed. Each document carries that person's latest signature and view times.
	 */
	public Pagina<DocumentoHistoricoModel> listarHistorico(
			UUID idCliente,
			DocumentoVO documentoRequest,
			UUID idPessoa, 
			Integer numeroPaginaAtual, 
			Integer registrosPorPagina, 
			String orderBy) {
		
		// montando where clause daas querys (count / paginada)
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("  FROM DocumentoModel documento ");
		consulta.concatenar("  LEFT JOIN documento.assinantes documentoAssinatura ");
		consulta.concatenar("  LEFT JOIN documento.localTramitacao local ");
		// local.pessoas is a collection, so this join and the assinantes join can give several
		// rows per document. The count and the grouping below account for that.
		consulta.concatenar("  LEFT JOIN local.pessoas localPessoa ");
		consulta.concatenar("  LEFT JOIN documento.mesaVirtualPasta pasta ");
		consulta.concatenar("  LEFT JOIN documentoAssinatura.pessoa pessoa ");
		consulta.concatenar(" WHERE documento.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		// Filtering on pessoa.idPessoa in WHERE keeps only documents that have a signature row for
		// this person, even though the joins are LEFT joins.
		consulta.concatenar(" AND pessoa.idPessoa = :idPessoa ");
		consulta.adicionarParametro("idPessoa", idPessoa);
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");
		// A row qualifies once it has either date set. For example, a row viewed but not yet
		// signed still lists the document.
		consulta.concatenar(" AND ( documentoAssinatura.dataVisualizado IS NOT NULL ");
		consulta.concatenar(" OR documentoAssinatura.dataAssinatura IS NOT NULL ) ");
	
		if (documentoRequest.getDataCriacaoInicio() != null) {
			consulta.concatenar("AND documento.dataCriacao >= :dataCriacaoInicio ");
			consulta.adicionarParametro("dataCriacaoInicio", documentoRequest.getDataCriacaoInicio());
		}

		if (documentoRequest.getDataCriacaoFinal() != null) {
			consulta.concatenar("AND documento.dataCriacao <= :dataCriacaoFinal ");
			consulta.adicionarParametro("dataCriacaoFinal", TreatDate.ajustaHoraPara23e59(documentoRequest.getDataCriacaoFinal()) );
		}
		
		if (documentoRequest.getExercicio() != null) {
			consulta.concatenar("  AND documento.exercicio = :exercicio ");
			consulta.adicionarParametro("exercicio", documentoRequest.getExercicio());
		}

		if (documentoRequest.isMeusDocumentos()) {
			// Restricts to documents created by documentoRequest.getIdUsuarioCriador(); idPessoa
			// is not used for this condition.
			consulta.concatenar("  AND documento.idUsuarioCriador = :idUsuarioCriador ");
			consulta.adicionarParametro("idUsuarioCriador", documentoRequest.getIdUsuarioCriador());
		}

		if (documentoRequest.isMeusDocumentosLocal()) {
			// The same idPessoa is bound again under the same name. Combined with the signer
			// condition above, the person must be both a signer and one of the people of the
			// document's location.
			consulta.concatenar("  AND localPessoa.idPessoa = :idPessoa ");
			consulta.adicionarParametro("idPessoa", idPessoa);
		}
	
		// iniciando a montagem das queries(select) finais
		ConsultaComParametros contador = new ConsultaComParametros();
		// COUNT(DISTINCT documento) matches the GROUP BY below. For example, a document with two
		// matching signature rows and three location people counts once, not six times.
		contador.concatenar(" SELECT COUNT(DISTINCT documento) ");
		contador.concatenar(consulta);
		Long numeroRegistros = conexao.buscarResultadoUnico(contador);
		
		
		ConsultaComParametros consultaPaginada = new ConsultaComParametros();
		// The MAX values are taken per document over the matching rows. For example, rows viewed
		// at t1 and t2, with t1 earlier than t2, give t2.
		consultaPaginada.concatenar(" SELECT documento, MAX(documentoAssinatura.dataAssinatura), MAX(documentoAssinatura.dataVisualizado)  ");
		consultaPaginada.concatenar(consulta);
		// Grouping by idDocumento collapses the join duplicates into one row per document. orderBy
		// follows it, so it has to be a trailing ORDER BY clause or empty.
		consultaPaginada.concatenar(" GROUP BY documento.idDocumento ");
		consultaPaginada.concatenar(orderBy);
		List<Object[]> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
		List<DocumentoHistoricoModel> listaRetorno = new ArrayList<>();
		// Each row is an Object[] in select order: the document, then the latest dataAssinatura,
		// then the latest dataVisualizado. Either timestamp can be null when the person only
		// viewed or only signed.
		for (Object[] resultado : listaConsulta) {
			DocumentoModel documentoModel = (DocumentoModel) resultado[0];
			Timestamp dataCriacaoDocumentoAssinatura = (Timestamp) resultado[1];
			Timestamp dataVisualizado = (Timestamp) resultado[2];
			listaRetorno.add(new DocumentoHistoricoModel(documentoModel, dataCriacaoDocumentoAssinatura, dataVisualizado));
		}
		
		return new Pagina<>(listaRetorno, numeroRegistros);
	}
	
	/**
	 * Counts the non-deleted documents in a folder; a folder with none gives 0.
	 */
	public Integer quantidadeDocumentosPorPasta(UUID idMesaVirtualPasta) {

		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT COALESCE(COUNT(documento.idDocumento), 0) ");
		consulta.concatenar("FROM DocumentoModel documento ");
		consulta.concatenar("WHERE documento.mesaVirtualPasta.idMesaVirtualPasta = :idMesaVirtualPasta ");
		consulta.concatenar("AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);

		Long count = conexao.buscarResultadoUnico(consulta);
		
		// The Long count is narrowed to int.
		return count.intValue();
	}
	
	/**
	 * Same insert-or-update rule as the document overload, keyed on idDocumentoAssinatura.
	 */
	public DocumentoAssinaturaModel gravar(DocumentoAssinaturaModel documentoAssinatura) {
		if (documentoAssinatura.getIdDocumentoAssinatura() == null) {
		return conexao.inserirSemLogAtualizacao(documentoAssinatura);
		} else {
		return conexao.atualizar(documentoAssinatura);
		}
	}
	
	/**
	 * Pages through non-deleted documents of the client whose ids are in idsDocumento. The count
	 * and the page share one body, as in listarDocumentos.
	 */
	public Pagina<DocumentoModel> listarDocumentosPorListaIdDocumento(UUID idCliente, List<UUID> idsDocumento,
			Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {
		
		// montando where clause daas querys (count / paginada)
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("  FROM DocumentoModel documento ");
		consulta.concatenar("  LEFT JOIN documento.localTramitacao local ");
		consulta.concatenar("  LEFT JOIN documento.mesaVirtualPasta pasta ");
		consulta.concatenar(" WHERE documento.idCliente = :idCliente ");
		consulta.concatenar(" AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar("  AND documento.idDocumento in (:idsDocumento) ");
		consulta.adicionarParametro("idsDocumento", idsDocumento);
		
		// filter must not be null, because isBlank is called on it. Its text is appended as raw
		// HQL and must start with AND.
		if (!filter.isBlank() && filter != "") {
			consulta.concatenar(filter);
		}
		
		// iniciando a montagem das queries(select) finais
		ConsultaComParametros contador = new ConsultaComParametros();
		contador.concatenar(" SELECT COUNT(documento.idDocumento) ");
		contador.concatenar(consulta);
		
		Long numeroRegistros = conexao.buscarResultadoUnico(contador);
		
		ConsultaComParametros consultaPaginada = new ConsultaComParametros();
		consultaPaginada.concatenar(" SELECT documento ");
		consultaPaginada.concatenar(consulta);
		// orderBy is appended right after the body, so it must be a full ORDER BY clause or empty.
		consultaPaginada.concatenar(orderBy);
		List<DocumentoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
		return new Pagina<>(listaConsulta, numeroRegistros);
	}

	public void excluir(DocumentoAssinaturaModel documentoAsinatura) {
		conexao.excluir(documentoAsinatura);
	}


	public void excluirLogicamente(DocumentoAssinaturaModel documentoAsinatura) {
		conexao.excluirLogicamente(documentoAsinatura);
	}

	public void reverterExclusaoLogica(DocumentoAssinaturaModel documentoAsinatura) {
		conexao.reverterExclusaoLogica(documentoAsinatura);
	}
	
	/**
	 * Lists signature rows that are pending: hashAnexoAssinado is null, the row is not deleted,
	 * and the document is neither deleted nor CONCLUIDO. When usuarioSupervisor is true, no person
	 * filter is added, so rows of every person are returned. A null usuarioSupervisor throws
	 * NullPointerException when it is unboxed.
	 */
	public List<DocumentoAssinaturaModel> listarDocumentoAssinaturaPendentePorIdPessoaVerificaSupervisor(UUID idPessoa, Boolean usuarioSupervisor){
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documentoAssinatura ");
		consulta.concatenar("  FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar("  JOIN documentoAssinatura.documento documento ");
		consulta.concatenar("  JOIN documentoAssinatura.pessoa pessoa ");
		consulta.concatenar("   WHERE documento.situacao != :situacaoConcluido ");
		consulta.concatenar("   AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("situacaoConcluido", SituacaoDocumento.CONCLUIDO);
		//Para não trazer assinaturas de outras pessoas que supervisonam o usuario
		if (!usuarioSupervisor) {
			consulta.concatenar(" AND pessoa.idPessoa = :idPessoa ");
			consulta.adicionarParametro("idPessoa", idPessoa);
		}
		// Rejected signatures are not excluded here, unlike in
		// listarDocumentoAssinaturaPendentePorIdPessoa.
		consulta.concatenar("   AND documentoAssinatura.hashAnexoAssinado IS NULL ");
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");

		return conexao.buscar(consulta);

	}
	
	/**
	 * Same pending criteria as the supervisor variant, with two differences: the person filter is
	 * always applied, and rows marked assinaturaRejeitada are dropped.
	 */
	public List<DocumentoAssinaturaModel> listarDocumentoAssinaturaPendentePorIdPessoa(UUID idPessoa){
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documentoAssinatura ");
		consulta.concatenar("  FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar("  JOIN documentoAssinatura.documento documento ");
		consulta.concatenar("  JOIN documentoAssinatura.pessoa pessoa ");
		consulta.concatenar("   WHERE documento.situacao != :situacaoConcluido ");
		consulta.concatenar("   AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("situacaoConcluido", SituacaoDocumento.CONCLUIDO);
		//Para não incluir outro que supervisiona o usuario atual
			consulta.concatenar(" AND pessoa.idPessoa = :idPessoa ");
			consulta.adicionarParametro("idPessoa", idPessoa);
		consulta.concatenar("   AND documentoAssinatura.hashAnexoAssinado IS NULL ");
		//Para não trazer do documento que marcou assinatura como rejeitada
		consulta.concatenar("   AND documentoAssinatura.assinaturaRejeitada IS FALSE ");
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");

		return conexao.buscar(consulta);

	}
	
	/**
	 * Returns the document's non-deleted signature rows. The inner join to pessoa also drops any
	 * row without a person.
	 */
	public List<DocumentoAssinaturaModel> listarDocumentoAssinaturaPorIdDocumento(UUID idDocumento){
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documentoAssinatura ");
		consulta.concatenar("  FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar("  JOIN documentoAssinatura.documento documento ");
		consulta.concatenar("  JOIN documentoAssinatura.pessoa pessoa ");
		consulta.concatenar(" WHERE documento.idDocumento = :idDocumento ");
		consulta.adicionarParametro("idDocumento", idDocumento);
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");
		
		return conexao.buscar(consulta);
		
	}
	
	/**
	 * Insert-or-update by whether idDocumentoObservacao is null.
	 */
	public DocumentoObservacaoModel gravar(DocumentoObservacaoModel documentoObs) {
		if (documentoObs.getIdDocumentoObservacao() == null) {
		return conexao.inserirSemLogAtualizacao(documentoObs);
		} else {
		return conexao.atualizar(documentoObs);
		}
	}
	
	public void excluir(DocumentoObservacaoModel documentoObs) {
		conexao.excluir(documentoObs);
	}


	public void excluirLogicamente(DocumentoObservacaoModel documentoObs) {
		conexao.excluirLogicamente(documentoObs);
	}

	public void reverterExclusaoLogica(DocumentoObservacaoModel documentoObs) {
		conexao.reverterExclusaoLogica(documentoObs);
	}
	
	/**
	 * Returns only the document's non-deleted observations, in no explicit order.
	 */
	public List<DocumentoObservacaoModel> listarDocumentoObservacaoPorIdDocumento(UUID idDocumento){
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documentoObservacao ");
		consulta.concatenar("  FROM DocumentoObservacaoModel documentoObservacao ");
		consulta.concatenar("  JOIN documentoObservacao.documento documento ");
		consulta.concatenar(" WHERE documento.idDocumento = :idDocumento ");
		consulta.adicionarParametro("idDocumento", idDocumento);
		consulta.concatenar(" AND documentoObservacao.dataExclusao IS NULL ");
		
		return conexao.buscar(consulta);
		
	}

	/**
	 * Finds a document by client, exercicio and codigo, with numero compared against codigo.
	 * Logically deleted documents are not excluded.
	 */
	public DocumentoModel buscarDocumentoPorNumeroEExercicio(UUID idCliente, Integer numero, Integer exercicio) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documento ");
		consulta.concatenar("FROM DocumentoModel documento ");
		consulta.concatenar("WHERE documento.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar("  AND documento.exercicio = :exercicio ");
		consulta.adicionarParametro("exercicio", exercicio);
		consulta.concatenar("  AND documento.codigo = :numero ");
		consulta.adicionarParametro("numero", numero);

		return conexao.buscarResultadoUnico(consulta);
	}

	/**
	 * A document can have several signature rows, so the newest by dataCriacao is ordered first
	 * and buscarPrimeiroResultado takes that one. Deleted signature rows are skipped.
	 */
	public DocumentoAssinaturaModel buscarDocumentoAssinaturaPorNumeroEExercicio(UUID idCliente, Integer numero,
			Integer exercicio) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documentoAssinatura ");
		consulta.concatenar("FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar("WHERE documentoAssinatura.documento.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar("  AND documentoAssinatura.documento.exercicio = :exercicio ");
		consulta.adicionarParametro("exercicio", exercicio);
		consulta.concatenar("  AND documentoAssinatura.documento.codigo = :numero ");
		consulta.adicionarParametro("numero", numero);
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");
		consulta.concatenar("ORDER BY documentoAssinatura.dataCriacao DESC ");
		
		return conexao.buscarPrimeiroResultado(consulta);
	}
	
	/**
	 * An unpaged counterpart of listarDocumentosPaginado without the expense-type and grid
	 * filters. The share subquery here matches only shares that name the document directly; folder
	 * or drawer shares are not matched, and dc.dataExclusao is not checked.
	 */
	public List<DocumentoModel> listarDocumentos(UUID idCliente, UUID idMesaVirtualPasta, List<UUID> idsDocumentos, 
			List<SituacaoDocumento> situacoes, UUID idMesaVirtualGaveta, UUID idPessoaCompartilhada, UUID idUsuarioCompartilhador) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documento ");
		consulta.concatenar("  FROM DocumentoModel documento ");
		consulta.concatenar("  LEFT JOIN documento.localTramitacao local ");
		consulta.concatenar("  LEFT JOIN documento.mesaVirtualPasta pasta ");
		consulta.concatenar("  LEFT JOIN pasta.mesaVirtualGaveta gaveta ");
		consulta.concatenar(" WHERE documento.idCliente = :idCliente ");
		consulta.concatenar(" AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("idCliente", idCliente);
		
		// filtrando conforme pasta selecionada
		if(idMesaVirtualPasta != null) {
			consulta.concatenar("  AND pasta.idMesaVirtualPasta = :idMesaVirtualPasta ");
			consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);
		}

		if (situacoes != null && !situacoes.isEmpty()) {
			consulta.concatenar("AND documento.situacao in (:situacoes) ");
			consulta.adicionarParametro("situacoes", situacoes);
		}

		// A null list skips this filter. A non-null empty list is still bound into the IN clause.
		if(idsDocumentos != null) {
			consulta.concatenar("AND documento.idDocumento in (:idsDocumentos) ");
			consulta.adicionarParametro("idsDocumentos", idsDocumentos);
		}
		
		if(idMesaVirtualGaveta != null) {
			consulta.concatenar("AND gaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta ");
			consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);
		}
		
		if(idPessoaCompartilhada != null || idUsuarioCompartilhador != null) {
			// The subquery returns the ids of documents shared with a person or by a user. When
			// both ids are given, the person takes precedence.
			consulta.concatenar(" AND documento.idDocumento in ( ");
			consulta.concatenar("   SELECT DISTINCT(dc.documento.idDocumento) ");
			consulta.concatenar("     FROM DocumentoCompartilhadoModel dc");
			
			if(idPessoaCompartilhada != null) {
				consulta.concatenar("     WHERE dc.pessoa.idPessoa = :idPessoaCompartilhada");
				consulta.adicionarParametro("idPessoaCompartilhada", idPessoaCompartilhada);
			} else {
				consulta.concatenar("     WHERE dc.idUsuarioCriador = :idUsuarioCompartilhador");
				consulta.adicionarParametro("idUsuarioCompartilhador", idUsuarioCompartilhador);
			}
			
			consulta.concatenar(" ) ");
		}
		
		return conexao.buscar(consulta);
	}


	/**
	 * A missing, deleted, or deleted-document signature becomes Optional.empty().
	 */
	public Optional<DocumentoAssinaturaModel> buscarDocumentoAssinaturaPorId(UUID idDocumentoAssinatura) {
		return Optional.ofNullable(this.buscarDocumentoAssinaturaPorIdDocumentoAssinatura(idDocumentoAssinatura));
	}
	
	/**
	 * Both the signature row and its document must be non-deleted. Only documentoAssinatura is
	 * selected, so the left join to assinantes does not affect the result.
	 */
	public DocumentoAssinaturaModel buscarDocumentoAssinaturaPorIdDocumentoAssinatura(UUID idDocumentoAssinatura) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		
		consulta.concatenar("SELECT documentoAssinatura ");
		consulta.concatenar("  FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar("  JOIN documentoAssinatura.documento documento ");
		consulta.concatenar("  LEFT JOIN documento.assinantes assinantes ");
		consulta.concatenar("WHERE documentoAssinatura.idDocumentoAssinatura = :idDocumentoAssinatura ");
		consulta.concatenar("  AND documentoAssinatura.dataExclusao IS NULL ");
		consulta.concatenar("  AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("idDocumentoAssinatura",idDocumentoAssinatura);
		
		return conexao.buscarResultadoUnico(consulta);
	}
	
	/**
	 * No dataExclusao condition is applied, so logically deleted signature rows are included.
	 */
	public List<DocumentoAssinaturaModel> buscarDocumentoAssinaturaPorDocumento(UUID idDocumento) {
		ConsultaComParametros queryString = new ConsultaComParametros();
		queryString.concatenar(" SELECT documentoAssinatura ");
		queryString.concatenar(" FROM DocumentoAssinaturaModel documentoAssinatura ");
		queryString.concatenar(" JOIN documentoAssinatura.documento documento ");
		queryString.concatenar(" WHERE documento.idDocumento = :idDocumento ");
		queryString.adicionarParametro("idDocumento",idDocumento);
		return conexao.buscar(queryString);
	}
	
	/**
	 * A signature counts as completed only when all three conditions hold: dataAssinatura is set,
	 * it is not rejected, and hashAnexoAssinado is present.
	 */
	public List<DocumentoAssinaturaModel> buscarDocumentoAssinaturaAssinadosPorIdDocumento(UUID idDocumento) {
		ConsultaComParametros queryString = new ConsultaComParametros();
		queryString.concatenar(" SELECT documentoAssinatura ");
		queryString.concatenar(" FROM DocumentoAssinaturaModel documentoAssinatura ");
		queryString.concatenar(" JOIN documentoAssinatura.documento documento ");
		queryString.concatenar(" WHERE documento.idDocumento = :idDocumento ");
		queryString.adicionarParametro("idDocumento",idDocumento);
		
		queryString.concatenar(" AND documentoAssinatura.dataAssinatura IS NOT NULL ");
		queryString.concatenar(" AND documentoAssinatura.assinaturaRejeitada IS FALSE ");
		
		queryString.concatenar(" AND documentoAssinatura.hashAnexoAssinado IS NOT NULL ");
		
		return conexao.buscar(queryString);
	}
	
	/**
	 * Fetches documents whose idDocumento is in the given list, with no client or deletion filter.
	 */
	public List<DocumentoModel> buscarDocumentoPorListaIdDocumento(List<UUID> idsDocumentos) {
		ConsultaComParametros queryString = new ConsultaComParametros();
		queryString.concatenar(" SELECT documento ");
		queryString.concatenar(" FROM DocumentoModel documento ");
		queryString.concatenar(" WHERE documento.idDocumento IN :idsDocumentos ");
		queryString.adicionarParametro("idsDocumentos",idsDocumentos);
		return conexao.buscar(queryString);
	}

	/**
	 * Counts a person's pending, non-rejected, non-deleted signature rows across every client.
	 */
	public Long contabilizarDocumentoAssinaturaPendentePorIdPessoa(UUID idPessoa) {

		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT Count(documentoAssinatura.idDocumentoAssinatura) ");
		consulta.concatenar("  FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar("  JOIN documentoAssinatura.documento documento ");
		consulta.concatenar("  JOIN documentoAssinatura.pessoa pessoa ");
		consulta.concatenar("   WHERE documento.situacao != :situacaoConcluido ");
		consulta.concatenar("   AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("situacaoConcluido", SituacaoDocumento.CONCLUIDO);
		consulta.concatenar(" AND pessoa.idPessoa = :idPessoa ");
		consulta.adicionarParametro("idPessoa", idPessoa);
		consulta.concatenar("   AND documentoAssinatura.hashAnexoAssinado IS NULL ");
		consulta.concatenar("   AND documentoAssinatura.assinaturaRejeitada IS FALSE ");
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");

		return conexao.buscarResultadoUnico(consulta);
	}

	/**
	 * Counts distinct documents, not signature rows, and filters by the signature row's
	 * idUsuarioCriador. For example, one document with three pending signers counts as 1.
	 */
	public Long contabilizarDocumentoAssinaturaCriadosPendentePorIdPessoa(UUID idUsuario) {

		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT Count(DISTINCT documentoAssinatura.documento.idDocumento) ");
		consulta.concatenar("  FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar("  JOIN documentoAssinatura.documento documento ");
		consulta.concatenar("  JOIN documentoAssinatura.pessoa pessoa ");
		consulta.concatenar("   WHERE documento.situacao != :situacaoConcluido ");
		consulta.concatenar("   AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("situacaoConcluido", SituacaoDocumento.CONCLUIDO);
		consulta.concatenar(" AND documentoAssinatura.idUsuarioCriador = :idUsuario ");
		consulta.adicionarParametro("idUsuario", idUsuario);
		consulta.concatenar("   AND documentoAssinatura.hashAnexoAssinado IS NULL ");
		consulta.concatenar("   AND documentoAssinatura.assinaturaRejeitada IS FALSE ");
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");

		return conexao.buscarResultadoUnico(consulta);
	}

	/**
	 * Returns the individual signature rows behind
	 * contabilizarDocumentoAssinaturaCriadosPendentePorIdPessoa, so one document can appear once
	 * per pending signer.
	 */
	public List<DocumentoAssinaturaModel> listarDocumentoAssinaturaPendenteAbertoPoridUsuario(UUID idUsuario){

		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT documentoAssinatura ");
		consulta.concatenar("  FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar("  JOIN documentoAssinatura.documento documento ");
		consulta.concatenar("  JOIN documentoAssinatura.pessoa pessoa ");
		consulta.concatenar("   WHERE documento.situacao != :situacaoConcluido ");
		consulta.concatenar("   AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("situacaoConcluido", SituacaoDocumento.CONCLUIDO);
		consulta.concatenar(" AND documentoAssinatura.idUsuarioCriador = :idUsuario ");
		consulta.adicionarParametro("idUsuario", idUsuario);
		consulta.concatenar("   AND documentoAssinatura.hashAnexoAssinado IS NULL ");
		consulta.concatenar("   AND documentoAssinatura.assinaturaRejeitada IS FALSE ");
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");

		return conexao.buscar(consulta);

	}
	
	/**
	 * No dataExclusao condition is applied, so a deleted signature row of that person can be the
	 * one returned.
	 */
	public DocumentoAssinaturaModel buscarDocumentoAssinaturaPorIdDocumentoEIdPessoa(UUID idDocumento, UUID idPessoa) {
		ConsultaComParametros queryString = new ConsultaComParametros();
		queryString.concatenar(" SELECT documentoAssinatura ");
		queryString.concatenar(" FROM DocumentoAssinaturaModel documentoAssinatura ");
		queryString.concatenar(" JOIN documentoAssinatura.documento documento ");
		queryString.concatenar(" JOIN documentoAssinatura.pessoa pessoa ");
		queryString.concatenar(" WHERE documento.idDocumento = :idDocumento ");
		queryString.adicionarParametro("idDocumento",idDocumento);
		queryString.concatenar(" AND pessoa.idPessoa = :idPessoa ");
		queryString.adicionarParametro("idPessoa",idPessoa);
		return conexao.buscarResultadoUnico(queryString);
	}

	/**
	 * Returns only the id of the document linked to the integration process, not the entity.
	 */
	public UUID buscarDocumentoPorIdProcessoIntegracao(UUID idProcessoIntegracao) {
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" SELECT documento.idDocumento ");
		consulta.concatenar(" FROM DocumentoModel documento ");
		consulta.concatenar(" WHERE documento.idProcessoIntegracao = :idProcessoIntegracao ");
		consulta.adicionarParametro("idProcessoIntegracao", idProcessoIntegracao);
		return conexao.buscarResultadoUnico(consulta);
	}

	/**
	 * The name is a prefix match: "abc" matches "abc" and "abcd". Because nome is concatenated
	 * before '%', any wildcard characters inside nome also act as wildcards. Deleted documents are
	 * included.
	 */
	public List<DocumentoModel> buscarDocumentoPorNomeEIdCliente(String nome, UUID idCliente) {
		ConsultaComParametros queryString = new ConsultaComParametros();
		queryString.concatenar(" SELECT documento ");
		queryString.concatenar(" FROM DocumentoModel documento ");
		queryString.concatenar(" WHERE documento.nome LIKE CONCAT(:nome, '%')");
		queryString.concatenar(" AND documento.idCliente = :idCliente ");
		queryString.adicionarParametro("nome",nome);
		queryString.adicionarParametro("idCliente",idCliente);
		return conexao.buscar(queryString);
	}

	/**
	 * Pages through non-deleted documents of the client with optional folder, situation, id,
	 * drawer, expense-type, share and grid filters. The count and the page share the same body.
	 */
	public Pagina<DocumentoModel> listarDocumentosPaginado(UUID idCliente, UUID idMesaVirtualPasta, List<UUID> idsDocumentos,
			List<SituacaoDocumento> situacoes, UUID idMesaVirtualGaveta, UUID idPessoaCompartilhada,
			UUID idUsuarioCompartilhador, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy,
			String filter, TipoDocumentoDespesa[] tiposDocumentoDespesa) {

		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("  FROM DocumentoModel documento ");
		consulta.concatenar("  LEFT JOIN documento.localTramitacao local ");
		consulta.concatenar("  LEFT JOIN documento.mesaVirtualPasta pasta ");
		consulta.concatenar("  LEFT JOIN pasta.mesaVirtualGaveta gaveta ");
		consulta.concatenar(" WHERE documento.idCliente = :idCliente ");
		consulta.concatenar(" AND documento.dataExclusao IS NULL ");
		consulta.adicionarParametro("idCliente", idCliente);
		
		// filtrando conforme pasta selecionada
		if(idMesaVirtualPasta != null) {
			consulta.concatenar("  AND pasta.idMesaVirtualPasta = :idMesaVirtualPasta ");
			consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);
		}

		if (situacoes != null && !situacoes.isEmpty()) {
			consulta.concatenar("AND documento.situacao in (:situacoes) ");
			consulta.adicionarParametro("situacoes", situacoes);
		}

		// A null list skips this filter; an empty one is still bound into IN.
		if(idsDocumentos != null) {
			consulta.concatenar("AND documento.idDocumento in (:idsDocumentos) ");
			consulta.adicionarParametro("idsDocumentos", idsDocumentos);
		}
		
		if(idMesaVirtualGaveta != null) {
			consulta.concatenar("AND gaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta ");
			consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);
		}
		
		// Expense types are matched against the document name, not against a column.
		if (tiposDocumentoDespesa != null && tiposDocumentoDespesa.length > 0) {
			List<TipoDocumentoDespesa> listaTipoDocumento = Arrays.asList(tiposDocumentoDespesa);
			List<String> pesquisa = new ArrayList<>();

			for (TipoDocumentoDespesa item : listaTipoDocumento) {
				// Each constant's toString is put between underscores. The '!' escapes them so
				// they match a literal underscore instead of any single character. For example, a
				// constant X produces UPPER(documento.nome) LIKE '%!_X!_%', which requires "_X_"
				// in the upper-cased name. Several constants are joined with OR.
				pesquisa.add("UPPER(documento.nome) LIKE '%!_" + item + "!_%' ESCAPE '!'");
			}

			if (!pesquisa.isEmpty()) {
				consulta.concatenar("AND ( " + String.join(" OR ", pesquisa)+ " )");
			}
		}
		
		// Same share subquery as the unpaged listarDocumentos: only direct document shares match,
		// and idPessoaCompartilhada wins when both ids are set.
		if(idPessoaCompartilhada != null || idUsuarioCompartilhador != null) {
			consulta.concatenar(" AND documento.idDocumento in ( ");
			consulta.concatenar("   SELECT DISTINCT(dc.documento.idDocumento) ");
			consulta.concatenar("     FROM DocumentoCompartilhadoModel dc");
			
			if(idPessoaCompartilhada != null) {
				consulta.concatenar("     WHERE dc.pessoa.idPessoa = :idPessoaCompartilhada");
				consulta.adicionarParametro("idPessoaCompartilhada", idPessoaCompartilhada);
			} else {
				consulta.concatenar("     WHERE dc.idUsuarioCriador = :idUsuarioCompartilhador");
				consulta.adicionarParametro("idUsuarioCompartilhador", idUsuarioCompartilhador);
			}
			
			consulta.concatenar(" ) ");
		}

		// Filtro do grid
		if (filter != null && !filter.isBlank()) {
			consulta.concatenar(filter);
		}

		ConsultaComParametros contador = new ConsultaComParametros();
		// COUNT(documento.codigo) skips rows whose codigo is null, so the total counts only
		// documents that have a code.
		contador.concatenar(" SELECT COUNT(documento.codigo) ");
		contador.concatenar(consulta);
		
		Long numeroRegistros = conexao.buscarResultadoUnico(contador);
		
		ConsultaComParametros consultaPaginada = new ConsultaComParametros();
		consultaPaginada.concatenar(" SELECT documento ");
		consultaPaginada.concatenar(consulta);
		// orderBy must be a complete trailing ORDER BY clause or empty.
		consultaPaginada.concatenar(orderBy);

		List<DocumentoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);

		return new Pagina<>(listaConsulta, numeroRegistros);
	}

	/**
	 * A native SQL query with raw table and column names. Among the given ids, it returns the
	 * documents whose name equals the name of an attachment of the process.
	 */
	public List<DocumentoModel> documentosJaInseridosNoProcessoPorIdProcessoEIdsDocumento(UUID idProcesso, List<String> idsDocumentos) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" WITH ");
		consulta.concatenar(" anexosprocesso AS ");
		consulta.concatenar(" ( ");
		consulta.concatenar(" \tSELECT processoanexo.nome AS nomeanexo ");
		consulta.concatenar(" \tFROM processoanexo ");
		consulta.concatenar(" \tWHERE processoanexo.idprocesso = :idProcesso ");
		// The process id is bound in its string form, like the ids in idsDocumentos.
		consulta.adicionarParametro("idProcesso", idProcesso.toString());
		consulta.concatenar(" ) ");
		consulta.concatenar(" SELECT documento.iddocumento, documento.nome ");
		consulta.concatenar(" FROM documento ");
		consulta.concatenar(" WHERE documento.iddocumento IN (:idsDocumentos) ");
		consulta.adicionarParametro("idsDocumentos", idsDocumentos);
		consulta.concatenar(" AND documento.nome IN (SELECT nomeanexo FROM anexosprocesso) ");
		
		// Each native row is an Object[] holding iddocumento and nome in select order.
		List<Object> itens = conexao.buscarSqlNativo(consulta);
		if (itens != null && !itens.isEmpty()) {
			List<DocumentoModel> documentos = new ArrayList<>();
			DocumentoModel documento = new DocumentoModel();
			for (Object item : itens) {
				Object[] atributo = ((Object[]) item);
				documento = new DocumentoModel();
				// Only the id and name are filled in on each new DocumentoModel. UUID.fromString
				// throws IllegalArgumentException if the stored id is not in UUID form.
				documento.setIdDocumento(UUID.fromString(atributo[0].toString()));
				documento.setNome(atributo[1].toString());
				documentos.add(documento);
			}
			return documentos;
		}
		// A null or empty native result becomes a new empty list, never null.
		return new ArrayList<>();
	}

	/**
	 * Counts a person's pending, non-rejected, non-deleted signature rows within one client.
	 * Unlike contabilizarDocumentoAssinaturaPendentePorIdPessoa, documents with a dataExclusao are
	 * not excluded.
	 */
	public Long contabilizarDocumentoAssinaturaPendentePorIdPessoaEIdCliente(UUID idPessoa, UUID idCliente) {

		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" SELECT COUNT(documentoAssinatura.idDocumentoAssinatura) ");
		consulta.concatenar(" FROM DocumentoAssinaturaModel documentoAssinatura ");
		consulta.concatenar(" JOIN documentoAssinatura.documento documento ");
		consulta.concatenar(" JOIN documentoAssinatura.pessoa pessoa ");
		consulta.concatenar(" WHERE documento.situacao != :situacaoConcluido ");
		consulta.adicionarParametro("situacaoConcluido", SituacaoDocumento.CONCLUIDO);
		consulta.concatenar(" AND pessoa.idPessoa = :idPessoa ");
		consulta.adicionarParametro("idPessoa", idPessoa);
		consulta.concatenar(" AND documento.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar(" AND documentoAssinatura.hashAnexoAssinado IS NULL ");
		consulta.concatenar(" AND documentoAssinatura.assinaturaRejeitada IS FALSE ");
		consulta.concatenar(" AND documentoAssinatura.dataExclusao IS NULL ");

		return conexao.buscarResultadoUnico(consulta);
	}

	/**
	 * A native count of CONCLUIDO documents in a folder whose name contains one of three
	 * underscore-delimited words. The '!' escape makes each underscore literal.
	 */
	public Integer totalTipoDocumentoDespesa(UUID idMesaVirtualPasta) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" SELECT COUNT(documento.iddocumento) ");
		consulta.concatenar(" FROM documento ");
		consulta.concatenar(" WHERE idmesavirtualpasta = :idMesaVirtualPasta ");
		// idMesaVirtualPasta is converted with toString, so a null folder id throws
		// NullPointerException.
		consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta.toString());
		consulta.concatenar(" AND situacao = 'CONCLUIDO' AND (nome  LIKE '%!_empenho!_%' ESCAPE '!' ");
		consulta.concatenar(" OR nome  LIKE '%!_liquidacao!_%' ESCAPE '!' OR nome  LIKE '%!_pagamento!_%' ESCAPE '!') ");
		
		Object retorno = conexao.buscarResultadoUnicoNativo(consulta);
		
		// The native count is cast to BigInteger before narrowing to int. A null result gives 0.
		return retorno != null ? ((BigInteger) retorno).intValue() : 0;
	}
}
