/*
 * Builds and runs person queries through one Conexao: paginated person listings, and lookups by
 * CPF, CNPJ, code, client, server registration or processing location, plus inserts and updates of
 * person records. Most methods build a ConsultaComParametros by appending JPQL or native SQL text
 * and binding named parameters, then hand it to a Conexao fetch method. Methods ending in Oracle
 * build native SQL that joins against an id table whose defining text comes from DadosTemporarios.
 * Paginated listings rewrite the caller's filter and sort text into column references, count the
 * matches, then fetch one page. A static map of persons keyed by code is shared by every instance
 * and filled by gravar and by the lookup by client and code.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ConsultaConcatenador;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.DadosTemporarios;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PessoaDAO {

	/**
	 * Every query in this class runs through this connection, which is fixed at construction.
	 */
	private Conexao conexao;

	/**
	 * Static, so one cache serves all PessoaDAO instances. It is keyed only by the person code,
	 * not by client, which is why readers compare idCliente before trusting an entry. The
	 * synchronized wrapper makes each single get or put atomic, but not a sequence of calls.
	 */
	private static final Map<Integer, PessoaModel> pessoaRefScp = Collections.synchronizedMap(new HashMap<Integer, PessoaModel>());

	public PessoaDAO(Conexao conexao) {
		this.conexao = conexao;
	}

	/**
	 * Native SQL version of the paginated listing. The count and the page query share one
	 * FROM/JOIN/WHERE body, so the total always matches the filter applied to the page.
	 */
	public Pagina<PessoaScpModel> listarPessoaPaginadoPorPaginaERegistroPorPaginaOracle(Integer numeroPaginaAtual,
			Integer registrosPorPagina,
			String orderBy,
			String filter,
			List<Integer> idsPessoasTramitar) {
		
		// The sort keys are rewritten before use. For example, "nome DESC" becomes "pessoa.nome
		// DESC". The replacement is case-sensitive, and "pessoa.codPessoa" contains no lowercase
		// "tipo", so later replacements do not hit earlier output.
		orderBy = orderBy.replace("codigo", "pessoa.codPessoa");
		orderBy = orderBy.replace("nome", "pessoa.nome");
		orderBy = orderBy.replace("tipo", "pessoa.codTipoPessoa");
		
		// Only "UPPER(nome)" is rewritten, not a bare "nome". Bare text "tipo" and "codigo"
		// anywhere in the filter, including inside values, becomes a column name.
		filter = filter.replace("UPPER(nome)", "UPPER(pessoa.nome)");
		filter = filter.replace("tipo", "pessoa.codTipoPessoa");
		filter = filter.replace("codigo", "pessoa.codPessoa");
		
		// An empty code condition is dropped, so a blank code field in the filter adds no
		// restriction.
		filter = filter.replace("AND pessoa.codPessoa = ''", "");
		// The type is compared as text by the caller but stored as a number here. For example,
		// UPPER(pessoa.codTipoPessoa) = UPPER('FISICA') becomes pessoa.codTipoPessoa = 2, and
		// JURIDICA becomes 1.
		filter = filter.replace("UPPER(pessoa.codTipoPessoa) = UPPER('FISICA')", "pessoa.codTipoPessoa = 2");
		filter = filter.replace("UPPER(pessoa.codTipoPessoa) = UPPER('JURIDICA')", "pessoa.codTipoPessoa = 1");
		
		// queryTabelaTemporaria stays null unless the tramitar branch below runs, and that null
		// decides whether the id table is joined and prefixed.
		DadosTemporarios dadosTemporarios = new DadosTemporarios();
		ConsultaComParametros consulta = new ConsultaComParametros();
		String queryTabelaTemporaria = null;



		// The first four characters of the filter are dropped and replaced by WHERE. For example,
		// " AND pessoa.nome = 'X'" becomes " WHERE pessoa.nome = 'X'". A filter that does not
		// start with a four-character connector would lose real text.
		if (!filter.isBlank()) {
			filter = " WHERE" + filter.substring(4);
			
			// Adiciona os dados dos IDs temporários.
			
			if (filter.contains("WHERE pessoa.tramitar = 'S'")) {
				// The tramitar condition matches only when it is the first condition, right after
				// WHERE. It is removed from the text and enforced through the id join instead. For
				// example, " WHERE pessoa.tramitar = 'S' AND x = 1" becomes "  AND x = 1", and
				// then the first AND turns into WHERE.
				filter = filter.replace("WHERE pessoa.tramitar = 'S'", "");
				filter = filter.replaceFirst("AND", " WHERE ");

				// The empty consulta is replaced by the object DadosTemporarios returns, and the
				// FROM, JOIN and filter text are appended to it. Both the count and the page
				// queries embed it.
				consulta = dadosTemporarios.adicionaIdsComoParametros(new ConsultaComParametros(), idsPessoasTramitar);
				queryTabelaTemporaria = dadosTemporarios.criaQueryTabelaComIdsTemporariosOracle(idsPessoasTramitar);
			} 
		}
		
		// FROM comes after any parameters added above, so the body always starts here. SELECT is
		// supplied separately by the count and page queries.
		consulta.concatenar(" FROM PESSOA pessoa ");
		
		// Adiciona o JOIN na tabela temporária de IDs.
		
		if (queryTabelaTemporaria != null) {
			// An inner join keeps only persons whose codPessoa appears in idsPessoasTramitar.
			consulta.concatenar(" JOIN t_ids_temporarios t ON pessoa.codPessoa = t.id ");
		} 
		
		// When the filter is blank this appends an empty string, leaving no WHERE clause.
		consulta.concatenar(filter);

		// monta a consulta para contar o número de registros a partir da consulta acima
		ConsultaComParametros contador = new ConsultaComParametros();
		// The id-table text must come before SELECT so that t_ids_temporarios, named in the join,
		// is defined in this statement.
		if (queryTabelaTemporaria != null) {
			contador.concatenar(queryTabelaTemporaria);
		}
		contador.concatenar(" SELECT COUNT(*) ");
		contador.concatenar(consulta);
		// The native COUNT(*) is cast to BigDecimal, a numeric type Oracle drivers commonly
		// return. Another result type would fail here with a ClassCastException.
		BigDecimal numeroRegistros = (BigDecimal) this.conexao.buscarResultadoUnicoNativo(contador);

		// The page query repeats the id-table prefix because each statement is sent to the
		// database on its own.
		ConsultaComParametros consultaPaginada = new ConsultaComParametros();
		
		if (queryTabelaTemporaria != null) {
			consultaPaginada.concatenar(queryTabelaTemporaria);
		}
		
		consultaPaginada.concatenar(" SELECT * ");
		consultaPaginada.concatenar(consulta);
		// ORDER BY is added only to the page query; a count does not need ordering.
		consultaPaginada.concatenar(orderBy);

		List<PessoaScpModel> listaPessoaScp = this.conexao.buscarPaginadaSqlNativo(PessoaScpModel.class, consultaPaginada, numeroPaginaAtual, registrosPorPagina);
		
		// The page carries the rows of the requested page plus the full match count from the
		// separate COUNT query.
		return new Pagina<PessoaScpModel>(listaPessoaScp, numeroRegistros);
	}

	/**
	 * JPQL version of the paginated listing over PessoaScpModel. The filter and sort are rewritten
	 * to entity properties, tipoPessoa here rather than the codTipoPessoa column.
	 */
	public Pagina<PessoaScpModel> listarPessoaPaginadoPorPaginaERegistroPorPagina(Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter, List<Integer> idsPessoasTramitar) {

		filter = filter.replace("UPPER(nome)", "UPPER(pessoa.nome)");
		filter = filter.replace("tipo", "pessoa.tipoPessoa");
		filter = filter.replace("codigo", "pessoa.codPessoa");
		
		filter = filter.replace("AND pessoa.codPessoa = ''", "");
		// The type is compared to a number, so the caller's 'FISICA' becomes 2 and 'JURIDICA'
		// becomes 1, the same mapping as the native version.
		filter = filter.replace("UPPER(pessoa.tipoPessoa) = UPPER('FISICA')", "pessoa.tipoPessoa = 2");
		filter = filter.replace("UPPER(pessoa.tipoPessoa) = UPPER('JURIDICA')", "pessoa.tipoPessoa = 1");
		
		if (!filter.isBlank()) {
			// The filter's leading four characters are swapped for WHERE, as in the native
			// version. For example, " AND x" becomes " WHERE x".
			filter = " WHERE" + filter.substring(4);
		}

		orderBy = orderBy.replace("codigo", "pessoa.codPessoa");
		orderBy = orderBy.replace("nome", "pessoa.nome");
		orderBy = orderBy.replace("tipo", "pessoa.tipoPessoa");

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" FROM PessoaScpModel pessoa ");

		if (!filter.isBlank()) {
			
			if (filter.contains("WHERE pessoa.tramitar = 'S'")) {
				// Instead of a join, the tramitar condition becomes an IN over the given codes. It
				// is matched only as the first condition after WHERE, and the parameter is bound
				// only when this replacement happens.
				filter = filter.replace("WHERE pessoa.tramitar = 'S'", "WHERE pessoa.codPessoa IN ( :idsPessoasTramitar )");
				consulta.adicionarParametro("idsPessoasTramitar", idsPessoasTramitar);
			}
			
			consulta.concatenar(filter);
		}

		// monta a consulta para contar o número de registros a partir da consulta acima
		ConsultaComParametros contador = new ConsultaComParametros();
		// COUNT(pessoa) in JPQL returns a Long, hence the cast below, unlike the BigDecimal from
		// native SQL.
		contador.concatenar(" SELECT COUNT(pessoa) ");
		contador.concatenar(consulta);
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(contador);

		ConsultaComParametros consultaPaginada = new ConsultaComParametros();
		consultaPaginada.concatenar(" SELECT pessoa ");
		consultaPaginada.concatenar(consulta);
		consultaPaginada.concatenar(orderBy);

		// The same filtered body, with SELECT and ORDER BY added, is fetched one page at a time by
		// Conexao.
		List<PessoaScpModel> listaConsulta = this.conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual,
				registrosPorPagina);

		return new Pagina<PessoaScpModel>(listaConsulta, numeroRegistros);
	}

	/**
	 * Native listing restricted to, or excluding, a given list of person codes. semPapel selects
	 * exclusion, and the id table is always built, even from an empty list.
	 */
	public Pagina<PessoaScpModel> listarPessoaPaginadoPorCodigoPessoaEPaginaERegistroPorPaginaOracle(Integer numeroPaginaAtual,
																							  Integer registrosPorPagina,
																							  String orderBy,
																							  String filter,
																							  List<Integer> codigosPessoas,
																							  Boolean semPapel) {

		orderBy = orderBy.replace("codigo", "pessoa.codPessoa");
		orderBy = orderBy.replace("nome", "pessoa.nome");
		orderBy = orderBy.replace("tipo", "pessoa.codTipoPessoa");

		filter = filter.replace("UPPER(nome)", "UPPER(pessoa.nome)");
		filter = filter.replace("tipo", "pessoa.codTipoPessoa");
		filter = filter.replace("codigo", "pessoa.codPessoa");
		
		filter = filter.replace("AND pessoa.codPessoa = ''", "");
		// A quoted single-digit type becomes an unquoted column comparison. For example,
		// pessoa.tipoPessoa = '1' becomes pessoa.codTipoPessoa = 1. $1 reinserts the captured
		// digit.
		filter = filter.replaceAll("pessoa.tipoPessoa = '(\\d)'", "pessoa.codTipoPessoa = $1");
		filter = filter.replace("UPPER(pessoa.codTipoPessoa) = UPPER('FISICA')", "pessoa.codTipoPessoa = 2");
		filter = filter.replace("UPPER(pessoa.codTipoPessoa) = UPPER('JURIDICA')", "pessoa.codTipoPessoa = 1");

		if (!filter.isBlank()) {
			// Unlike the unrestricted listing, the prefix stays AND. Whether it becomes WHERE
			// depends on semPapel, because the join text below may already open a WHERE.
			filter = " AND" + filter.substring(4);
		}
		
		DadosTemporarios dadosTemporarios = new DadosTemporarios();
		// Here the id-table text and the parameters are always created, because the code
		// restriction applies on both branches.
		String queryTabelaTemporaria = dadosTemporarios.criaQueryTabelaComIdsTemporariosOracle(codigosPessoas);
		ConsultaComParametros consulta = dadosTemporarios.adicionaIdsComoParametros(new ConsultaComParametros(), codigosPessoas);

		consulta.concatenar(" FROM PESSOA pessoa ");
		// With semPapel, the LEFT JOIN plus "t.id IS NULL" keeps only persons whose code is not in
		// the list, so the filter can follow with AND. Otherwise the inner join keeps only listed
		// codes.
		consulta.concatenar(semPapel ? " LEFT JOIN t_ids_temporarios t ON pessoa.codPessoa = t.id WHERE t.id IS NULL " : " JOIN t_ids_temporarios t ON pessoa.codPessoa = t.id ");
		if (!semPapel) {
			// The inner-join branch has no WHERE yet, so the first AND in the filter becomes
			// WHERE. For example, " AND x" becomes "  WHERE  x".
			filter = filter.replaceFirst("AND", " WHERE ");
		}
		consulta.concatenar(filter);

		ConsultaComParametros contador = new ConsultaComParametros();
		// The id-table prefix goes before SELECT in both statements, since both reference
		// t_ids_temporarios.
		contador.concatenar(queryTabelaTemporaria);
		contador.concatenar(" SELECT COUNT(*) ");
		contador.concatenar(consulta);
		// Native count, cast to BigDecimal as in the other native listing.
		BigDecimal numeroRegistros = (BigDecimal) this.conexao.buscarResultadoUnicoNativo(contador);

		ConsultaComParametros consultaPaginada = new ConsultaComParametros();
		
		consultaPaginada.concatenar(queryTabelaTemporaria);
		consultaPaginada.concatenar(" SELECT * ");
		consultaPaginada.concatenar(consulta);
		consultaPaginada.concatenar(orderBy);

		List<PessoaScpModel> listaConsulta = this.conexao.buscarPaginadaSqlNativo(PessoaScpModel.class, consultaPaginada,
				numeroPaginaAtual, registrosPorPagina);

		return new Pagina<PessoaScpModel>(listaConsulta, numeroRegistros);
	
	}


	/**
	 * JPQL counterpart of the code-restricted listing. It uses IN or NOT IN on a bound list
	 * instead of an id table.
	 */
	public Pagina<PessoaScpModel> listarPessoaPaginadoPorCodigoPessoaEPaginaERegistroPorPagina(
			Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter,
			List<Integer> codigosPessoas, Boolean semPapel) {

		filter = filter.replace("UPPER(nome)", "UPPER(pessoa.nome)");
		filter = filter.replace("tipo", "pessoa.tipoPessoa");
		filter = filter.replace("codigo", "pessoa.codPessoa");
		
		filter = filter.replace("AND pessoa.codPessoa = ''", "");
		// Strips the quotes from a single-digit type value, so '2' becomes 2 and compares as a
		// number.
		filter = filter.replaceAll("pessoa.tipoPessoa = '(\\d)'", "pessoa.tipoPessoa = $1");
		filter = filter.replace("UPPER(pessoa.tipoPessoa) = UPPER('FISICA')", "pessoa.tipoPessoa = 2");
		filter = filter.replace("UPPER(pessoa.tipoPessoa) = UPPER('JURIDICA')", "pessoa.tipoPessoa = 1");

		if (!filter.isBlank()) {
			// WHERE is always written by the fixed code condition below, so the filter keeps an
			// AND prefix.
			filter = " AND" + filter.substring(4);
		}

		orderBy = orderBy.replace("codigo", "pessoa.codPessoa");
		orderBy = orderBy.replace("nome", "pessoa.nome");
		orderBy = orderBy.replace("tipo", "pessoa.tipoPessoa");

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" FROM PessoaScpModel pessoa ");
		// semPapel chooses NOT IN, listing persons outside codigosPessoas; otherwise IN, listing
		// only those codes.
		consulta.concatenar(" WHERE pessoa.codPessoa " + (semPapel ? "NOT IN" : "IN") + " ( :codigosPessoas ) ");
		consulta.adicionarParametro("codigosPessoas", codigosPessoas);

		if (!filter.isBlank()) {
			consulta.concatenar(filter);
		}

		ConsultaComParametros contador = new ConsultaComParametros();
		contador.concatenar(" SELECT COUNT(pessoa) ");
		contador.concatenar(consulta);
		// The JPQL count yields a Long, taken before paging so the page knows the full total.
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(contador);

		ConsultaComParametros consultaPaginada = new ConsultaComParametros();
		consultaPaginada.concatenar(" SELECT pessoa ");
		consultaPaginada.concatenar(consulta);
		consultaPaginada.concatenar(orderBy);

		List<PessoaScpModel> listaConsulta = this.conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual,
				registrosPorPagina);

		return new Pagina<PessoaScpModel>(listaConsulta, numeroRegistros);
	}

	/**
	 * Direct lookup of PessoaModel by its UUID identity through Conexao.buscar; it bypasses the
	 * code cache.
	 */
	public PessoaModel buscarPessoaPorIdPessoa(UUID idPessoa) {
		return (PessoaModel) this.conexao.buscar(PessoaModel.class, idPessoa);
	}

	/**
	 * Inserts when the UUID id is null and updates otherwise. It then caches the argument under
	 * its code.
	 */
	public PessoaModel gravar(PessoaModel pessoa) {

		PessoaModel pessoaRetorno;

		// A null idPessoa marks a record not yet stored, so it goes to inserir; any set id goes to
		// atualizar.
		if (pessoa.getIdPessoa() == null) {

			pessoaRetorno = (PessoaModel) this.conexao.inserir(pessoa);
		} else {

			pessoaRetorno = (PessoaModel) this.conexao.atualizar(pessoa);
		}

		// colocando no cache

		PessoaDAO.pessoaRefScp.put(pessoa.getCodigo(), pessoa);

		// The stored or merged object comes back, which can differ from the argument that was
		// cached.
		return pessoaRetorno;
	}
	
	/**
	 * Delegates to Conexao; this class neither reads nor writes the deleted flag itself.
	 */
	public void excluirLogicamente(PessoaModel pessoa) {
		this.conexao.excluirLogicamente(pessoa);
	}
	
	/**
	 * Undoes excluirLogicamente through Conexao for the same entity.
	 */
	public void reverterExclusaoLogica(PessoaModel pessoa) {
		this.conexao.reverterExclusaoLogica(pessoa);
	}
	

	// SCP

	public PessoaScpModel buscarPessoaPorCpfCnpj(String cpfCnpj) {

		// The CPF is tried first, through the individual-person table; the CNPJ query runs only
		// when no individual person matches.
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaScpModel pessoa, PessoaFisicaModel fisica ");
		consulta.concatenar(" WHERE pessoa.codPessoa = fisica.codPessoa ");
		consulta.concatenar(" AND fisica.cpf = :cpfCnpj ");

		consulta.adicionarParametro("cpfCnpj", cpfCnpj);

		// buscarPrimeiroResultado takes the first match, so duplicate CPFs do not raise an error
		// here.
		PessoaScpModel pessoa = (PessoaScpModel) this.conexao.buscarPrimeiroResultado(consulta);

		// The same parameter name and value are reused against the company CNPJ. A value matching
		// neither yields null.
		if (pessoa == null) {

			consulta = new ConsultaComParametros();

			consulta.concatenar(" SELECT pessoa ");
			consulta.concatenar(" FROM PessoaScpModel pessoa, PessoaJuridicaModel juridica ");
			consulta.concatenar(" WHERE pessoa.codPessoa = juridica.codPessoa ");
			consulta.concatenar(" AND juridica.cnpj = :cpfCnpj ");

			consulta.adicionarParametro("cpfCnpj", cpfCnpj);

			pessoa = (PessoaScpModel) this.conexao.buscarPrimeiroResultado(consulta);
		}

		return pessoa;
	}

	/**
	 * Cached lookup by client and code. The first call loads a whole client into the cache, and
	 * later misses fall back to a single-row query that is then cached.
	 */
	public synchronized PessoaModel buscarPessoaPorIdClienteECodPessoa(UUID idCliente, Integer codPessoa) {

		// Loads only when the map is empty, so it fills the cache for the idCliente of the very
		// first caller.
		this.carregarCache(idCliente);

		PessoaModel item = PessoaDAO.pessoaRefScp.get(codPessoa);

		// Entries are keyed only by code, so an entry from another client counts as a miss and is
		// re-read with the idCliente condition.
		if (item == null || !item.getIdCliente().equals(idCliente)) {

			ConsultaComParametros consulta = new ConsultaComParametros();

			consulta.concatenar(" SELECT pessoa ");
			consulta.concatenar(" FROM PessoaModel pessoa ");

			consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
			consulta.adicionarParametro("idCliente", idCliente);

			consulta.concatenar(" AND pessoa.codigo = :codPessoa ");
			consulta.adicionarParametro("codPessoa", codPessoa);

			item = (PessoaModel) this.conexao.buscarResultadoUnico(consulta);

			// A null result is not cached, so repeated lookups of a missing code query the
			// database each time.
			if (item != null) {

				// The fresh result overwrites any entry for the same code, including one belonging
				// to another client.
				PessoaDAO.pessoaRefScp.put(item.getCodigo(), item);
			}
		}

		return item;
	}
	
	/**
	 * Native fetch of the persons whose codPessoa is in the list, via a join with the id table. No
	 * ordering is applied.
	 */
	public synchronized List<PessoaModel> buscarPessoasPorCodPessoaOracle(List<Integer> codPessoaList) {
		
		List<PessoaModel> pessoas = new ArrayList<PessoaModel>();
		DadosTemporarios dadosTemporarios = new DadosTemporarios();
		// The id-table text is appended to the query object returned with the id parameters, ahead
		// of SELECT, so one statement both defines and joins it.
		String queryDadosTemporarios = dadosTemporarios.criaQueryTabelaComIdsTemporariosOracle(codPessoaList);
		ConsultaComParametros consulta = dadosTemporarios.adicionaIdsComoParametros(new ConsultaComParametros(), codPessoaList);
		
		consulta.concatenar(queryDadosTemporarios);
	    consulta.concatenar(" SELECT * ");
	    consulta.concatenar(" FROM PESSOA pessoa ");
	    consulta.concatenar(" JOIN t_ids_temporarios t ON pessoa.codPessoa = t.id ");


	    pessoas = this.conexao.buscarSqlNativo(PessoaModel.class, consulta);

		return pessoas;
	}


	/**
	 * JPQL fetch by the codigo property using IN; result order is whatever the database returns.
	 */
	public synchronized List<PessoaModel> buscarPessoasPorCodPessoa(List<Integer> codPessoaList) {

		List<PessoaModel> pessoas = new ArrayList<PessoaModel>();
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" WHERE pessoa.codigo IN ( :codPessoaList )");
		consulta.adicionarParametro("codPessoaList", codPessoaList);

		pessoas = (List<PessoaModel>) this.conexao.buscar(consulta);

		return pessoas;
	}

	/**
	 * Fills the shared map with every person of one client, but only while the map is empty. Once
	 * anything is cached, later clients are never bulk-loaded.
	 */
	private synchronized void carregarCache(UUID idCliente) {
		if (PessoaDAO.pessoaRefScp.isEmpty()) {
			List<PessoaModel> lista;
			ConsultaComParametros consulta = new ConsultaComParametros();

			consulta.concatenar(" SELECT pessoa ");
			consulta.concatenar(" FROM PessoaModel pessoa ");

			consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
			consulta.adicionarParametro("idCliente", idCliente);

			lista = (List<PessoaModel>) this.conexao.buscar(consulta);

			// Checked again after the query because another thread may have filled the map
			// meanwhile; only an empty map is filled, so this load does not overwrite those
			// entries.
			if (PessoaDAO.pessoaRefScp.isEmpty()) {
				for (PessoaModel item : lista) {
					PessoaDAO.pessoaRefScp.put(item.getCodigo(), item);
				}
			}
		}

	}

	/**
	 * Primary-key lookup of PessoaScpModel by its integer code.
	 */
	public PessoaScpModel buscarPessoaScpPorCodPessoa(Integer codPessoa) {
		return ((PessoaScpModel) this.conexao.buscar(PessoaScpModel.class, codPessoa));
	}

	/**
	 * Returns only the codigo values of the client's persons whose tramitar flag equals SimNao.S.
	 */
	public List<Integer> buscarCodigosPessoasPodeTramitar(UUID idCliente) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa.codigo ");
		consulta.concatenar(" FROM PessoaModel pessoa ");

		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);

		consulta.concatenar(" AND pessoa.tramitar = :tramitar ");
		consulta.adicionarParametro("tramitar", SimNao.S);

		return this.conexao.buscar(consulta);
	}

	public PessoaFisicaModel buscarPessoaFisicaPeloCpf(String cpf) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");

		consulta.concatenar(" FROM PessoaFisicaModel pessoa ");

		consulta.concatenar(" WHERE pessoa.cpf = :cpf ");
		consulta.adicionarParametro("cpf", cpf);

		// The first match is returned, so more than one record with the CPF is not an error.
		return ((PessoaFisicaModel) this.conexao.buscarPrimeiroResultado(consulta));
	}

	public PessoaJuridicaModel buscarPessoaJuridicaPeloCnpj(String cnpj) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");

		consulta.concatenar(" FROM PessoaJuridicaModel pessoa ");

		consulta.concatenar(" WHERE pessoa.cnpj = :cnpj ");
		consulta.adicionarParametro("cnpj", cnpj);

		// As with the CPF lookup, the first matching CNPJ record wins, and null means none.
		return ((PessoaJuridicaModel) this.conexao.buscarPrimeiroResultado(consulta));
	}

	public OperadorModel buscarOperadorPeloCodPessoa(Integer codPessoa) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT operador ");

		consulta.concatenar(" FROM OperadorModel operador ");

		consulta.concatenar(" WHERE operador.codPessoa = :codPessoa ");
		consulta.adicionarParametro("codPessoa", codPessoa);

		// Returns the first operator linked to the person code, or null when none exists.
		return ((OperadorModel) this.conexao.buscarPrimeiroResultado(consulta));
	}

	public PessoaScpModel gravar(PessoaScpModel pessoa) {
		// Here a null codPessoa triggers an insert; the other gravar overload decides by idPessoa.
		if (pessoa.getCodPessoa() == null) {
			return ((PessoaScpModel) this.conexao.inserir(pessoa));
		} else {
			return ((PessoaScpModel) this.conexao.atualizar(pessoa));
		}
	}

	public PessoaFisicaModel gravar(PessoaFisicaModel pessoaFisica) {
		if (pessoaFisica.getCodPessoa() == null) {
			return ((PessoaFisicaModel) this.conexao.inserir(pessoaFisica));
		} else {
			return ((PessoaFisicaModel) this.conexao.atualizar(pessoaFisica));
		}
	}

	public PessoaJuridicaModel gravar(PessoaJuridicaModel pessoaJuridica) {
		if (pessoaJuridica.getCodPessoa() == null) {
			return ((PessoaJuridicaModel) this.conexao.inserir(pessoaJuridica));
		} else {
			return ((PessoaJuridicaModel) this.conexao.atualizar(pessoaJuridica));
		}
	}

	/**
	 * MAX yields null when PessoaScpModel has no rows, so callers receive a null Integer.
	 */
	public Integer buscarUltimoCodPessoa() {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT MAX(pessoa.codPessoa) ");
		consulta.concatenar(" FROM PessoaScpModel pessoa ");

		return (Integer) this.conexao.buscarPrimeiroResultado(consulta);
	}

	public List<Integer> buscarPessoasPorIdClienteETipoPapel(UUID idCliente, SimNao comLiberacao, String papel) {
		// Runs the query built by the static helper, which stays package-visible so the same query
		// text can be reused elsewhere in the package.
		return this.conexao.buscar(PessoaDAO.consultaPessoasPorIdClienteETipoPapel(idCliente, comLiberacao, papel));
	}

	/**
	 * Builds a query for person codes whose role column, named by papel, equals comLiberacao. For
	 * any role other than TRAMITAR it also requires tramitar = S.
	 */
	static ConsultaComParametros consultaPessoasPorIdClienteETipoPapel(UUID idCliente, SimNao comLiberacao,
			String papel) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa.codigo ");
		consulta.concatenar(" FROM PessoaModel pessoa ");

		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);

		// The role name becomes the property path as text, not as a parameter. For example,
		// "TRAMITAR" yields "pessoa.tramitar = :papel".
		String papelSql = "pessoa." + papel.toLowerCase();
		consulta.concatenar(" AND " + papelSql + " = :papel ");
		consulta.adicionarParametro("papel", comLiberacao);

		// For papel TRAMITAR the role condition already covers tramitar, so the extra condition is
		// added only for other roles.
		if (!"TRAMITAR".equalsIgnoreCase(papel)) {
			consulta.concatenar(" AND pessoa.tramitar = :tramitar ");
			consulta.adicionarParametro("tramitar", SimNao.S);
		}

		return consulta;
	}

	public List<PessoaModel> listarPessoasPodeTramitar(UUID idCliente) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar(" AND pessoa.tramitar = :tramitar ");
		consulta.adicionarParametro("tramitar", SimNao.S);

		// Same filter as buscarCodigosPessoasPodeTramitar, but returns whole PessoaModel entities
		// rather than codes.
		return this.conexao.buscar(consulta);
	}

	public List<PessoaScpModel> listarPessoaScpPorCodigoPessoas(List<Integer> codigoPessoasTramitar) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaScpModel pessoa ");
		// The left joins keep persons that have neither an individual nor a company record.
		consulta.concatenar(" LEFT JOIN pessoa.pessoaFisica fisica ");
		consulta.concatenar(" LEFT JOIN pessoa.pessoaJuridica juridica ");
		consulta.concatenar(" WHERE pessoa.codPessoa in (:codigoPessoasTramitar) ");
		consulta.adicionarParametro("codigoPessoasTramitar", codigoPessoasTramitar);

		return this.conexao.buscar(consulta);
	}
	
	public List<PessoaScpModel> listarPessoaScpPorCodigoPessoasOracle(List<Integer> codigoPessoasTramitar) {
		ConsultaComParametros consulta = new ConsultaComParametros();
		DadosTemporarios dadosTemporarios = new DadosTemporarios();
		
		// The id-table definition leads the statement, and the id parameters are added only after
		// all text is built.
		consulta.concatenar(dadosTemporarios.criaQueryTabelaComIdsTemporariosOracle(codigoPessoasTramitar));
	
		consulta.concatenar(" SELECT * ");
		consulta.concatenar(" FROM Pessoa p ");
		consulta.concatenar(" LEFT JOIN pessoaFisica pf ON p.codPessoa = pf.codPessoa ");
		consulta.concatenar(" LEFT JOIN pessoaJuridica pj ON p.codPessoa = pj.codPessoa");
		// The inner join limits results to the listed codes; the two left joins keep persons
		// missing either detail table.
		consulta.concatenar(" JOIN t_ids_temporarios t ON p.codPessoa = t.id ");
		
		consulta = dadosTemporarios.adicionaIdsComoParametros(consulta, codigoPessoasTramitar);

		return this.conexao.buscarSqlNativo(PessoaScpModel.class, consulta);
	}

	/**
	 * Persons of the client with tramitar 'S', optionally limited to one processing location.
	 * DISTINCT removes repeats caused by the join when a person has several location links.
	 */
	public List<PessoaModel> listarPessoasPodeTramitarPorLocalTramitacao(UUID idCliente, UUID idLocalTramitacao) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT DISTINCT(pessoa) ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON ltp.pessoa.idPessoa = pessoa.idPessoa ");


		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar(" AND pessoa.tramitar = 'S' ");

		if (idLocalTramitacao != null) {
			// With an id, this WHERE condition on ltp drops persons lacking a link to that
			// location; without one, every tramitar person of the client is returned.
			consulta.concatenar(" AND ltp.localTramitacao.idLocalTramitacao = :idLocalTramitacao ");
			consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
		}

		return this.conexao.buscar(consulta);
	}
	
	public List<PessoaModel> listarPessoasPodeTramitarPorLocaisTramitacao(UUID idCliente, List<UUID> idsLocalTramitacao) {

		ConsultaConcatenador consulta = new ConsultaConcatenador();

		consulta.concatenar(" SELECT DISTINCT(pessoa) ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON ltp.pessoa.idPessoa = pessoa.idPessoa ");

		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar(" AND pessoa.tramitar = 'S' ");
		
		// The location condition and its parameter are passed together to concatenarSeNaoVazio,
		// which decides whether to add them based on the list.
		consulta.concatenarSeNaoVazio(
				" AND ltp.localTramitacao.idLocalTramitacao IN ( :idsLocalTramitacao ) ", 
				"idsLocalTramitacao", 
				idsLocalTramitacao
		);

		return this.conexao.buscar(consulta);
	}

	public List<PessoaModel> listarPessoasPodeTramitarPorLocalTramitacaoDoUsuario(UUID idCliente, List<UUID> listaIdLocalTramitacao) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT DISTINCT(pessoa) ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON ltp.pessoa.idPessoa = pessoa.idPessoa ");


		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		consulta.concatenar(" AND pessoa.tramitar = 'S' ");

		// Only a null list skips the location condition; any non-null list, even an empty one, is
		// bound into the IN.
		if (listaIdLocalTramitacao != null) {
			consulta.concatenar(" AND ltp.localTramitacao.idLocalTramitacao IN(:listaIdLocalTramitacao) ");
			consulta.adicionarParametro("listaIdLocalTramitacao", listaIdLocalTramitacao);
		}

		return this.conexao.buscar(consulta);
	}

	/**
	 * Joins person and server by code. The result must be unique per registration number and
	 * entity, or buscarResultadoUnico handles the duplicate.
	 */
	public PessoaScpModel buscarPessoaScpPorMatriculaServidorScpEPorCodigoEntidade(Integer matricula, Integer codigoEntidade) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaScpModel pessoa, ServidorScpModel servidor ");
		consulta.concatenar(" WHERE pessoa.codPessoa = servidor.codPessoa ");

		consulta.concatenar(" AND servidor.matricula = :matricula ");
		consulta.adicionarParametro("matricula", matricula);

		consulta.concatenar(" AND servidor.codEntidade = :codigoEntidade ");
		consulta.adicionarParametro("codigoEntidade", codigoEntidade);

		return ((PessoaScpModel) this.conexao.buscarResultadoUnico(consulta));

	}

	public PessoaModel buscarPessoaPorIdClienteECodigoPessoa(UUID idCliente, Integer codigo) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaModel pessoa ");

		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);

		consulta.concatenar(" AND pessoa.codigo = :codigo ");
		consulta.adicionarParametro("codigo", codigo);

		// Uncached counterpart of buscarPessoaPorIdClienteECodPessoa: always a fresh query with
		// both conditions.
		return ((PessoaModel) this.conexao.buscarResultadoUnico(consulta));
	}

	/**
	 * Returns the person only when its tramitar flag is SimNao.S, so non-tramitar persons come
	 * back as a missing result.
	 */
	public PessoaModel buscarPessoaQuePodeTramitarPorCodigoPessoaIdCliente(Integer codigo, UUID idCliente) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaModel pessoa ");

		consulta.concatenar(" WHERE pessoa.codigo = :codigo ");
		consulta.adicionarParametro("codigo", codigo);

		consulta.concatenar(" AND pessoa.tramitar = :tramitar ");
		consulta.adicionarParametro("tramitar", SimNao.S);

		consulta.concatenar(" AND pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);

		return ((PessoaModel) this.conexao.buscarResultadoUnico(consulta));
	}

	public PessoaFisicaModel buscarPessoaFisicaPorCodigo(Integer codigo) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaFisicaModel pessoa ");

		consulta.concatenar(" WHERE pessoa.codPessoa = :codigo ");
		consulta.adicionarParametro("codigo", codigo);

		return ((PessoaFisicaModel) this.conexao.buscarResultadoUnico(consulta));
	}

	/**
	 * Native query for the password validity date of an operator found by CPF and entity code,
	 * limited to rows where PODELOGAR is '1'. The raw result is returned as an Object.
	 */
	public Object buscarValidadeSenhaUsuarioScpPorCpfECodEntidade(String cpf, Integer idNoSca) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT O.DATAVALIDADESENHA ");

		consulta.concatenar(" FROM OPERADOR O ");

		consulta.concatenar(" JOIN PESSOAFISICA PF ON PF.CODPESSOA = O.CODPESSOA ");

		consulta.concatenar(" JOIN OPERADORENTIDADE OE ON OE.IDOPERADOR = O.IDOPERADOR ");

		consulta.concatenar(" WHERE PF.CPF = :CPF ");
		consulta.adicionarParametro("CPF", cpf);

		consulta.concatenar(" AND OE.CODENTIDADE = :IDNOSCA ");
		consulta.adicionarParametro("IDNOSCA", idNoSca);

		consulta.concatenar(" AND O.PODELOGAR = '1' ");

		return this.conexao.buscarSqlNativo(consulta);
	}

	public List<PessoaModel> listarPessoasExternasSemPermissaoParaTramitar(UUID idCliente) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaModel pessoa ");

		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);

		// Parameters bind by name, so binding tramitar after the externo text still fills
		// :tramitar. Here it is SimNao.N, the opposite of the tramitar listings.
		consulta.concatenar(" AND pessoa.tramitar = :tramitar ");
		consulta.concatenar(" AND pessoa.externo = 1 ");
		consulta.adicionarParametro("tramitar", SimNao.N);

		return this.conexao.buscar(consulta);
	}

	public List<PessoaModel> listarPessoasPorIdClienteECodigos(UUID idCliente, List<Integer> codigos) {
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		// Restricts to the given codes within the client, with the list bound as an IN parameter.
		consulta.concatenar(" AND pessoa.codigo IN :codigos ");
		consulta.adicionarParametro("codigos", codigos);

		return this.conexao.buscar(consulta);
	}

	/**
	 * Counts other persons with the same email. Excluding the person's own codigo lets a save that
	 * keeps its own email pass.
	 */
	public boolean emailJaExiste(int codigo, String email) {
		ConsultaComParametros consulta = new ConsultaComParametros();
		// COALESCE keeps the result non-null, so the Long unboxing below does not receive null.
		// For example, a count of 1 returns true.
		consulta.concatenar(" SELECT COALESCE(COUNT(pessoa), 0) ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" WHERE pessoa.codigo <> :codigo ");
		consulta.adicionarParametro("codigo", codigo);
		consulta.concatenar(" AND pessoa.email = :email ");
		consulta.adicionarParametro("email", email);

		Long total = (Long) this.conexao.buscarResultadoUnico(consulta);

		return (total.intValue() > 0);
	}

	public PessoaModel buscarPessoaEProcessosPorIdClienteECodPessoa(UUID idCliente, Integer codPessoa) {

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaModel pessoa ");


		consulta.concatenar(" WHERE pessoa.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);

		consulta.concatenar(" AND pessoa.codigo = :codPessoa ");
		consulta.adicionarParametro("codPessoa", codPessoa);

		// Same query as buscarPessoaPorIdClienteECodigoPessoa; only the method name differs.
		return (PessoaModel) this.conexao.buscarResultadoUnico(consulta);

	}

	/**
	 * Reaches the person through its location link, so a person with no link is not found even
	 * when the code exists.
	 */
	public PessoaModel buscarPessoaPorCodigoEIdLocalTramitacao(Integer codigo, UUID idLocalTramitacao) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT localPessoa.pessoa ");
		consulta.concatenar(" FROM LocalTramitacaoPessoaModel localPessoa ");
		consulta.concatenar(" JOIN localPessoa.localTramitacao localTramitacao ");
		consulta.concatenar(" JOIN localPessoa.pessoa pessoa ");
		
		consulta.concatenar(" WHERE pessoa.codigo = :codigo ");
		consulta.adicionarParametro("codigo", codigo);

		// Without a location id, any link of that person code qualifies, and a person with several
		// links can produce more than one row.
		if (idLocalTramitacao != null) {
			consulta.concatenar(" AND localTramitacao.idLocalTramitacao = :idLocalTramitacao ");
			consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
		}

		return (PessoaModel) this.conexao.buscarResultadoUnico(consulta);
	}
	
	
	/**
	 * The CPF takes precedence over the registration number. With a blank CPF and a null
	 * registration number, it returns null without querying.
	 */
	public PessoaFisicaModel buscarPessoaFisicaPorCpfOuMatriculaServidorECodigoEntidade(String cpf, Integer matricula, Integer codigoEntidade) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT pessoa ");
		if (cpf != null && !cpf.isBlank()) {
			consulta.concatenar(" FROM PessoaFisicaModel pessoa ");
			consulta.concatenar(" WHERE pessoa.cpf = :cpf ");
			consulta.adicionarParametro("cpf", cpf);
		} else if (matricula != null) {
			consulta.concatenar(" FROM PessoaFisicaModel pessoa ");
			// Only persons registered as a server with the given registration number and entity
			// code match on this branch.
			consulta.concatenar(" JOIN ServidorScpModel servidor ON servidor.codPessoa = pessoa.codPessoa ");

			consulta.concatenar(" WHERE servidor.matricula = :matricula ");
			consulta.adicionarParametro("matricula", matricula);

			consulta.concatenar(" AND servidor.codEntidade = :codigoEntidade ");
			consulta.adicionarParametro("codigoEntidade", codigoEntidade);
		} else {
			return null;
		}

		return (PessoaFisicaModel) this.conexao.buscarPrimeiroResultado(consulta);
	}

	/**
	 * One telephone value matches either the landline or the mobile column. The parentheses keep
	 * the OR inside the name condition.
	 */
	public Integer buscarCodPessoaContadorPorNomeETelefone(String nomeContador, String telefoneContador) {
		return (Integer) this.conexao.buscarResultadoUnico(
				new ConsultaComParametros()
				.concatenar("SELECT pessoa.codPessoa\n")
				.concatenar("FROM PessoaScpModel pessoa\n")
				.concatenar("WHERE pessoa.nome = :nomeContador\n")
				.concatenar("AND (pessoa.telefone = :telefoneContador\n")
				.concatenar("OR pessoa.celular = :telefoneContador)")
				.adicionarParametro("nomeContador", nomeContador)
				.adicionarParametro("telefoneContador", telefoneContador)
				);
	}

	/**
	 * Maps a person's UUID to its integer codigo; an unknown id gives whatever
	 * buscarResultadoUnico returns for no rows.
	 */
	public Integer buscarCodPessoaPorIdPessoa(UUID idPessoa) {
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" SELECT pessoa.codigo ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" WHERE pessoa.idPessoa = :idPessoa");
		consulta.adicionarParametro("idPessoa", idPessoa);
		return (Integer) this.conexao.buscarResultadoUnico(consulta);
	}

	/**
	 * The placeholder is named idCliente but is bound to the codigo argument. The name used in the
	 * text and the one passed to adicionarParametro must stay identical.
	 */
	public PessoaModel buscarPessoaEProcessosPorCodigo(Integer codigo) {
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" SELECT pessoa ");
		consulta.concatenar(" FROM PessoaModel pessoa ");
		consulta.concatenar(" WHERE pessoa.codigo = :idCliente ");
		consulta.adicionarParametro("idCliente", codigo);
		return (PessoaModel) this.conexao.buscarResultadoUnico(consulta);
	}

}
