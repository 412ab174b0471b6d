/*
 * Builds the notification counts and paginated listings of processes and documents for the logged
 * user. Each public method resolves per-table client ids through ComumControlador. It then gets
 * the caller's authority level from PermissaoControlador and looks the caller up as a person. All
 * DAO work for the request then runs inside one Conexao opened with try-with-resources. For
 * callers other than ADMINISTRADOR_SELTEBEX, the person code, CPF/CNPJ, supervisor and fiscal
 * flags and the client's fiscal-visibility rule are passed to ProcessoDAO to narrow what it counts
 * or lists. When no explicit client and user are given, the session passed to the constructor
 * supplies the identity.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoListagemVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Holds no per-request state besides the session, because every call builds fresh controllers and
 * DAOs.
 */
public class NotificacaoController {

	/**
	 * Session of the logged user. It is the only identity source for procurar and
	 * procurarDocumentos, and for carregarNotificacaoProcesso when idCliente is null. It is also
	 * handed to the person and permission controllers.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;
	/**
	 * Label given to location rows whose name comes back null, so the listing never shows a blank
	 * location.
	 */
	private static String LOCAL_NULO = "Sem local designado";

	public NotificacaoController(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Counts processes per location for an explicitly given client and user. Any exception while
	 * querying is printed and swallowed, so the caller gets an empty list rather than an error.
	 */
	public List<LocalTramitacaoProcessoQuantidadeVO> listaQuantidadeProcessosPorLocal(UUID idCliente, UsuarioLogado usuarioConexao) {
	    UUID idClienteParametro = null;
	    UUID idClienteProcesso = null;
		UUID idClientePessoa = null;
		List<LocalTramitacaoProcessoQuantidadeVO> listaLocais = null;
		NivelDeAutoridadePapel papelUsuario = null;
		idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
		idClienteParametro= new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
		idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
		// There is no request here, so the authority level comes from a token built from the
		// user's id and CPF.
		papelUsuario = new PermissaoControlador(null).verificarNivelAutoridadeUsuarioAcessoPublico(TokenServico.criarToken(usuarioConexao.getIdUsuario().toString(), usuarioConexao.getCpf()), idCliente, usuarioConexao.getIdUsuario());
		PessoaVO pessoaVO = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(usuarioConexao.getCpf(), idClientePessoa);

		// The connection is closed by try-with-resources before the null-name pass below runs.
		try (Conexao conexao = new Conexao(usuarioConexao)) {
			ParametroDAO parametroDAO = new ParametroDAO(conexao);

			ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);

			boolean ehAdministradorEqp = false;
			if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
				ehAdministradorEqp = true;
			}
			// For ADMINISTRADOR_SELTEBEX the person stays null. The filters below then become
			// null and false, so the query is not narrowed to a person.
			pessoaVO = null;
			if (!ehAdministradorEqp) {
				pessoaVO = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(usuarioConexao.getCpf(), idCliente);
			}

			Integer codigoPessoaLogada = pessoaVO != null ? pessoaVO.getCodigo() : null;
			String cpfCnpjPessoaLogada = pessoaVO != null ? pessoaVO.getCpfCnpj() : null;
			// Supervisor and fiscal are true only when the person's flag is SimNao.S. A null
			// person or any other value gives false.
			boolean supervisor = pessoaVO != null && SimNao.S.equals(pessoaVO.getSupervisor());
			boolean fiscal = pessoaVO != null && SimNao.S.equals(pessoaVO.getFiscal());
			// The parameter's visibility rule is read without a null check. If no parameter row is
			// found, the resulting exception lands in the catch below and an empty list is
			// returned.
			listaLocais = new ProcessoDAO(conexao).listaQuantidadeProcessosPorLocal(idClienteProcesso, papelUsuario, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, parametro.getRegraVisualicaoFiscal(), fiscal);
		} catch (Exception e) {
			System.out.print(e);
		}

		// Rows with a null name are renamed in place. For example, names [null, "Protocolo"]
		// become ["Sem local designado", "Protocolo"].
		if (listaLocais != null && !listaLocais.isEmpty()) {
			listaLocais.stream().filter(local -> local.getNome() == null)
			.forEach(local -> local.setNome(LOCAL_NULO));
			return listaLocais;
		}
		// A null list, as left after a caught exception, becomes a new empty list.
		return listaLocais != null ? listaLocais : new ArrayList<>();
	}


	/**
	 * Builds the notification badge data. When idCliente is null, client ids, the user and the
	 * authority level come from the session and the request; otherwise they come from the given
	 * client and user. There is no catch, so DAO exceptions propagate after the connection closes.
	 */
	public RetornoNotificacaoProcessoVO carregarNotificacaoProcesso(HttpServletRequest request, UUID idCliente, UsuarioLogado usuarioConexao) {
		UUID idClienteParametro = null;
		UUID idClienteProcesso = null;
		UUID idClientePessoa = null;
		NivelDeAutoridadePapel papelUsuario = null;
		if (idCliente == null) {
			idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
			idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
			idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
			// From here on the session acts as the connecting user, which the assignment allows
			// because the session type is a UsuarioLogado.
			usuarioConexao = sessaoJwt;
			papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		}else {
			idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
			idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
			idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
			papelUsuario = new PermissaoControlador(null).verificarNivelAutoridadeUsuarioAcessoPublico(TokenServico.criarToken(usuarioConexao.getIdUsuario().toString(), usuarioConexao.getCpf()), idCliente, usuarioConexao.getIdUsuario());
		}
		PessoaVO pessoaVO = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(usuarioConexao.getCpf(), idClientePessoa);

		// Without a matching person, an empty result object is returned before any connection is
		// opened.
		if(pessoaVO == null)
			return new RetornoNotificacaoProcessoVO();

		try (Conexao conexao = new Conexao(usuarioConexao)) {
			PessoaModel pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodigoPessoa(idClientePessoa, pessoaVO.getCodigo());
			ParametroDAO parametroDAO = new ParametroDAO(conexao);

			ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);
			// The "my processes" counts are keyed on the full PessoaModel. The all-locations count
			// further down uses the filters derived after the administrator check instead.
			NotificacaoProcessoVO quantidadeMeusProcessos = new ProcessoDAO(conexao).contabilizarProcessoUsuario(pessoa);

			boolean ehAdministradorEqp = false;
			if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
				ehAdministradorEqp = true;
			}
			ContaControlador contaControlador = new ContaControlador();
			// Per-user flag that decides whether the badge total counts processes from all
			// locations or only the user's own.
			Boolean somarTodasPendencias = contaControlador.verificaFlag(usuarioConexao.getIdUsuario(), FlagDescricao.SOMARTODASPENDENCIAS.getDescricao(), idClienteProcesso);
			DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
			// There are two document counts: one keyed by the person's id, the other by the user
			// id.
			Long meuDocumentosPendentes = documentoDAO.contabilizarDocumentoAssinaturaPendentePorIdPessoa(pessoa.getIdPessoa());
			Long documentosCriadosPendentes = documentoDAO.contabilizarDocumentoAssinaturaCriadosPendentePorIdPessoa(usuarioConexao.getIdUsuario());
			pessoaVO = null;
			if (!ehAdministradorEqp) {
				pessoaVO = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(usuarioConexao.getCpf(), idCliente);
			}

			Integer codigoPessoaLogada = pessoaVO != null ? pessoaVO.getCodigo() : null;
			String cpfCnpjPessoaLogada = pessoaVO != null ? pessoaVO.getCpfCnpj() : null;
			boolean supervisor = pessoaVO != null && SimNao.S.equals(pessoaVO.getSupervisor());
			boolean fiscal = pessoaVO != null && SimNao.S.equals(pessoaVO.getFiscal());
			NotificacaoProcessoVO quantidadeTodosLocaisProcessos = new ProcessoDAO(conexao).contabilizarProcessoTodosLocaisCount(idClienteProcesso, papelUsuario, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, parametro.getRegraVisualicaoFiscal(), fiscal);

			RetornoNotificacaoProcessoVO retornoNotificacaoProcessoVO = new RetornoNotificacaoProcessoVO();
			retornoNotificacaoProcessoVO.setDocumentosCriadosPendentes(documentosCriadosPendentes);
			retornoNotificacaoProcessoVO.setMeuDocumentosPendentes(meuDocumentosPendentes);
			retornoNotificacaoProcessoVO.setMeusProcessosAtrasados(quantidadeMeusProcessos.getProcessoAtrasado());
			retornoNotificacaoProcessoVO.setMeusProcessosEmDia(quantidadeMeusProcessos.getProcessoEmDia());
			retornoNotificacaoProcessoVO.setProcessosAtrasadosTodosLocais(quantidadeTodosLocaisProcessos.getProcessoAtrasado());
			retornoNotificacaoProcessoVO.setProcessosEmDiaTodosLocais(quantidadeTodosLocaisProcessos.getProcessoEmDia());

			// With the flag set, getTotalProcessos() = 7 and getTotalDocumentos() = 2 give a total
			// of 9. Without it, getTotalMeusProcessos() takes the place of getTotalProcessos().
			// Math.abs keeps the stored total non-negative.
			if(somarTodasPendencias) {
				retornoNotificacaoProcessoVO.setTotal(Math.abs(retornoNotificacaoProcessoVO.getTotalProcessos() + retornoNotificacaoProcessoVO.getTotalDocumentos()));
			}else {
				retornoNotificacaoProcessoVO.setTotal(Math.abs(retornoNotificacaoProcessoVO.getTotalMeusProcessos() + retornoNotificacaoProcessoVO.getTotalDocumentos()));
			}

			return retornoNotificacaoProcessoVO;

		}
	}

	/**
	 * Returns one page of processes for the tab named by tipoConsulta, always using the session's
	 * client and user. It returns an empty listing when the caller is not found as a person, and
	 * null when tipoConsulta matches none of the four names.
	 */
	public ProcessoFormularioListagem procurar(HttpServletRequest request, Integer skip, Integer take, String filter, String tipoConsulta, Boolean processosTramitadosNaWeb, String idLocalTramitacao,
			Integer autorOcorrencia) {

		ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();

		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
		UUID idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		PessoaVO pessoaVO = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), idClientePessoa);
		UUID UUIDIdLocalTramitacao = null;

		// The filter string goes through the order-by field mapping, so front-end field names
		// become query aliases before it reaches the DAO.
		filter = replaceOrderByFields(filter);

		if (idLocalTramitacao != null) {
			// UUID.fromString throws IllegalArgumentException for a malformed id, and this happens
			// before any connection is opened.
			UUIDIdLocalTramitacao = UUID.fromString(idLocalTramitacao);
		}
		// For example, skip 40 with take 20 gives page 3.
		final Integer numeroPaginaAtual = calculateCurrentPageNumber(skip, take);

		if (pessoaVO == null)
			return listagem;

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			PessoaModel pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodigoPessoa(idClientePessoa, pessoaVO.getCodigo());
			ParametroDAO parametroDAO = new ParametroDAO(conexao);

			ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);
			NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
			boolean ehAdministradorEqp = false;
			if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
				ehAdministradorEqp = true;
			}

			pessoaVO = null;
			if (!ehAdministradorEqp) {
				// This second lookup passes null as the client id. The resulting person, null for
				// administrators, also drives the pending flag on each row.
				pessoaVO = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
			}
			Integer codigoPessoaLogada = pessoaVO != null ? pessoaVO.getCodigo() : null;
			String cpfCnpjPessoaLogada = pessoaVO != null ? pessoaVO.getCpfCnpj() : null;
			boolean supervisor = pessoaVO != null && SimNao.S.equals(pessoaVO.getSupervisor());
			boolean fiscal = pessoaVO != null && SimNao.S.equals(pessoaVO.getFiscal());
			Pagina<ProcessoModel> paginaProcessos;

			// The tab name is matched case-insensitively. The two "meus" branches filter by the
			// person entity; the two "Local" branches filter by the authority values, the location
			// id and the occurrence author.
			if (tipoConsulta.equalsIgnoreCase("meusProcessosAbertos")) {
				paginaProcessos = new ProcessoDAO(conexao).meusProcessosAbertos(pessoa, numeroPaginaAtual, take, filter, processosTramitadosNaWeb);
				handleMultipleResultSearch(paginaProcessos, listagem, pessoaVO);
				// The total is set after the helper, so it is filled even for an empty page, where
				// the helper leaves the listing untouched.
				listagem.setTotalCount(paginaProcessos.getQuantidadeTotal());
			} else if (tipoConsulta.equalsIgnoreCase("meusProcessosAtrasados")) {
				paginaProcessos = new ProcessoDAO(conexao).meusProcessosAtrasados(pessoa, numeroPaginaAtual, take, filter, processosTramitadosNaWeb);
				handleMultipleResultSearch(paginaProcessos, listagem, pessoaVO);
				listagem.setTotalCount(paginaProcessos.getQuantidadeTotal());
			} else if (tipoConsulta.equalsIgnoreCase("processosAbertosLocal")) {
				paginaProcessos = new ProcessoDAO(conexao).processoAbertoLocal(idClienteProcesso, papelUsuario, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, parametro.getRegraVisualicaoFiscal(),
						fiscal, numeroPaginaAtual, take, filter, processosTramitadosNaWeb, UUIDIdLocalTramitacao, autorOcorrencia);
				handleMultipleResultSearch(paginaProcessos, listagem, pessoaVO);
				listagem.setTotalCount(paginaProcessos.getQuantidadeTotal());
			} else if (tipoConsulta.equalsIgnoreCase("processosAtrasadosLocal")) {
				paginaProcessos = new ProcessoDAO(conexao).processoAtrasadosLocal(idClienteProcesso, papelUsuario, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, parametro.getRegraVisualicaoFiscal(),
						fiscal, numeroPaginaAtual, take, filter, processosTramitadosNaWeb, UUIDIdLocalTramitacao, autorOcorrencia);
				handleMultipleResultSearch(paginaProcessos, listagem, pessoaVO);
				listagem.setTotalCount(paginaProcessos.getQuantidadeTotal());
			} else {
				return null;
			}

			return listagem;
		}
	}

	/**
	 * Converts an offset and limit into a 1-based page number using integer division: skip 25 with
	 * take 10 gives 25/10 + 1 = 3. A null or non-positive value in either argument gives page 1.
	 */
	public Integer calculateCurrentPageNumber(Integer skip, Integer take) {
			if(skip != null && skip > 0 && take != null && take > 0) {
			return (skip/take) + 1;
		}
		return 1;
	}

	/**
	 * Fills the listing only when the page has records. A null page or an empty record list leaves
	 * the data and total as they were.
	 */
	private void handleMultipleResultSearch(Pagina<ProcessoModel> paginaProcessos, ProcessoFormularioListagem listagem, PessoaVO pessoa){
		if (paginaProcessos != null && paginaProcessos.getRegistros() != null && !paginaProcessos.getRegistros().isEmpty()) {
			List<ProcessoListagemVO> processos = paginaProcessos.getRegistros().stream()
					.map(p -> createProcessoListagemVO(p, pessoa))
					.collect(Collectors.toList());
			listagem.setData(processos);
			listagem.setTotalCount(paginaProcessos.getQuantidadeTotal());
		}
	}

	/**
	 * Each row opens its own Conexao, separate from the caller's, to load the current occurrence
	 * and the main requester.
	 */
	private ProcessoListagemVO createProcessoListagemVO(ProcessoModel processo, PessoaVO pessoaLogada) {
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoOcorrenciaModel ocorrenciaAtual = new ProcessoDAO(conexao).buscarOcorrenciaVigentePorIdProcesso(processo.getIdProcesso());
			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			Boolean possuiPendencia = false;
			PessoaScpModel pessoaScp = new PessoaScpModel();

			// The author name and the pending flag are derived only when the process has a stage
			// and its current occurrence has an author. Otherwise the row gets an empty
			// PessoaScpModel and a pending flag of false.
			if (processo.getEtapaProcesso() != null && ocorrenciaAtual != null && ocorrenciaAtual.getAutor() != null) {
				PessoaScpModel autorOcorrencia = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrenciaAtual.getAutor().getCodigo(), null);
				if (autorOcorrencia != null) {
					pessoaScp.setNome(autorOcorrencia.getNome());
					// A row is pending when the author of the current occurrence is the logged
					// person. With a null pessoaLogada, as for administrators, the comparison is
					// against null and so is false.
					if (autorOcorrencia.getCodPessoa().equals(pessoaLogada != null ? pessoaLogada.getCodigo() : null)) {
						possuiPendencia = true;
					}
				}
			}
			ProcessoListagemVO processoListagem = new ProcessoListagemVO(processo, requerentePrincipal, pessoaScp, ocorrenciaAtual);
			processoListagem.setPendencia(possuiPendencia);
			// The last-transit date is set only when an occurrence exists, and the urgency
			// description only when it also has an urgency level.
			if (ocorrenciaAtual != null) {
				processoListagem.setDataUltimaTramitacao(ocorrenciaAtual.getDataCriacao());
				if (ocorrenciaAtual.getNivelUrgencia() != null) {
					processoListagem.setNivelUrgencia(ocorrenciaAtual.getNivelUrgencia().getDescricao());
				}
			}
			return processoListagem;
		}
	}

	/**
	 * Lists one page of documents whose signatures are pending for the session user, with the
	 * creator's name filled in. orderBy must not be null, because it is rewritten before any
	 * check. Thrown exceptions are turned into an "Erro inesperado" message instead of
	 * propagating.
	 */
	public DocumentoFormularioListagem procurarDocumentos(Integer skip, Integer take, String orderBy, String filter) {

		UUID idClienteDocumento = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
		UUID idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		Integer numeroPaginaAtual = 1;
		// When take is missing it defaults to the system row count, so the page division below
		// always has a divisor.
		if (take == null) {
			take = VariavelSistema.LINHAS_DA_TABELAS;
		}
		if (skip != null && skip > 0) {
			// For example, skip 30 with take 15 gives page 3.
			numeroPaginaAtual = (skip / take) + 1;
		}

		// replaceAll takes a regex, but these names contain no special characters, so they match
		// literally. They match wherever they appear, including inside longer text.
		orderBy = orderBy.replaceAll("codigo", "documento.codigo");
		orderBy = orderBy.replaceAll("exercicio", "documento.exercicio");
		// "nomeSituacao" antes de "nome", que tambem casaria com ele
		orderBy = orderBy.replaceAll("nomeSituacao", "documento.situacao");
		orderBy = orderBy.replaceAll("nome", "documento.nome");
		orderBy = orderBy.replaceAll("dataCriacao", "documento.dataCriacao");

		DocumentoFormularioListagem formularioListagem = new DocumentoFormularioListagem();
		EsMensagens esMensagens = new EsMensagens();
		PessoaScpModel pessoaScpLogada = new ComumControlador().getPessoaScpPorCpf(sessaoJwt.getCpf(), sessaoJwt);
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			PessoaModel pessoaLogada = null;
			if (pessoaScpLogada != null) {
				pessoaLogada = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa, pessoaScpLogada.getCodPessoa());
			}

			// With no matching person, the listing is returned holding only an empty message
			// container and no data.
			if (pessoaLogada == null) {
				formularioListagem.setEsMensagens(esMensagens);
				return formularioListagem;
			}

			DocumentoDAO documentoDAO = new DocumentoDAO(conexao);

			List<DocumentoAssinaturaModel> assinantes = documentoDAO.listarDocumentoAssinaturaPendenteAbertoPoridUsuario(sessaoJwt.getIdUsuario());

			// The pending signature rows are reduced to their document ids, which then limit the
			// paged document query.
			List<UUID> idsDocumentos = assinantes.stream().map(a -> a.getDocumento().getIdDocumento()).collect(Collectors.toList());

			Pagina<DocumentoModel> paginaDocumentos = documentoDAO.listarDocumentosPorListaIdDocumento(idClienteDocumento, idsDocumentos, numeroPaginaAtual, take, orderBy, filter);

			// An empty page returns without a total count or messages.
			if (paginaDocumentos.getRegistros().isEmpty()) {
				return formularioListagem;
			}

			paginaDocumentos.getRegistros().stream().forEach(d -> {
				DocumentoVO documento = new DocumentoVO(d);
				// Each document needs its own ContaControlador lookup to get the creator's name.
				String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(d.getIdUsuarioCriador());
				documento.setNomeUsuarioCriador(nomeUsuarioCriador);
				formularioListagem.getData().add(documento);
			});

			formularioListagem.setTotalCount(paginaDocumentos.getQuantidadeTotal());

		} catch (Exception e) {
			// Only thrown exceptions reach here; the early returns inside the try skip this
			// message.
			e.printStackTrace();
			esMensagens.adicionarNovoErro("Erro inesperado");
			formularioListagem.setEsMensagens(esMensagens);
		}
		return formularioListagem;
	}


	/**
	 * Maps front-end column names to query aliases by plain substring replacement, applied in the
	 * order shown; null passes through unchanged. For example, "dataUltimaTramitacao desc" becomes
	 * "ocorrencia.dataCriacao desc", and "tipoProcesso asc" becomes "tipoProcesso.tipoProcesso
	 * asc".
	 */
	public String replaceOrderByFields(String orderBy) {
		if (orderBy != null) {
			orderBy = orderBy.replaceAll("codigo", "processo.codigo");
			orderBy = orderBy.replaceAll("exercicio", "processo.exercicio");
			orderBy = orderBy.replaceAll("nivelUrgencia", "ocorrencia.nivelUrgencia");
			orderBy = orderBy.replaceAll("etapaAtual", "etapaProcesso.nome");
			orderBy = orderBy.replaceAll("tipoProcesso", "tipoProcesso.tipoProcesso");
			orderBy = orderBy.replaceAll("dataUltimaTramitacao", "ocorrencia.dataCriacao");
		}
		return orderBy;
	}

}
