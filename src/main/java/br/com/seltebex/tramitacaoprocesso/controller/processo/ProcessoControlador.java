package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.QuemVisualizaProcessoSigiloso;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.paginacao.Pagina;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jakarta.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class ProcessoControlador {
	/**
	 * 1024 × 1024 bytes.
	 */
	private static final long MEGABYTE = 1048576L;
	private static final int TAMANHO_PADRAO_ARQUIVO = 5;
	private static final String ID_MUNICIPIO_TOLEDO = "c12e0cd4-a433-4c0d-b2bf-655a931b2f06";
	private static final String DESCRICAO_REFERENCIA = "Documento contendo anexo de processos vinculados";

	private TramitacaoProcessoSessaoJwt sessaoJwt;

	public ProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}


	public ProcessoFormularioListagem listarProcessosTramitacao(Boolean aceiteEletronico, Boolean efetivado, boolean ehPesquisaGeral, Integer skip, Integer take, String orderBy, String filter, HttpServletRequest request) {
		ProcessoVO processoRequest = new ProcessoVO();
		processoRequest.setAceiteEletronico(aceiteEletronico);
		processoRequest.setEfetivado(efetivado);

		return listarProcessosTramitacao(processoRequest, ehPesquisaGeral, skip, take, orderBy, filter, request);
	}


	/**
	 * Users with ADMINISTRADOR_SELTEBEX or ADMINISTRADOR roles, supervisors and fiscais always
	 * see the process. Everyone else must belong to a current or requesting local, be the creator,
	 * or, in a general search, be related to the process.
	 */
	public boolean validaSeOUsuarioPodeVisualizarOProcesso(ProcessoModel processo, PessoaVO usuarioLogado, boolean ehPesquisaGeral, HttpServletRequest request) {
		boolean supervisorOuFiscal = usuarioLogado != null && (SimNao.S.equals(usuarioLogado.getSupervisor()) || SimNao.S.equals(usuarioLogado.getFiscal()));

		NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario) && !NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario) && !supervisorOuFiscal) {
			try (Conexao conexao = new Conexao(this.sessaoJwt)) {
				ProcessoDAO processoDAO = new ProcessoDAO(conexao);
				// People from the local of the current occurrence and from the requesting local
				// are pooled, so membership in either counts.
				List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = new ArrayList<>();
				LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);

				ProcessoOcorrenciaModel ocorrenciaVigente = processoDAO.buscarOcorrenciaVigentePorIdProcesso(processo.getIdProcesso());

				if (ocorrenciaVigente != null && ocorrenciaVigente.getLocalTramitacao() != null) {
					localTramitacaoPessoas = localTramitacaoDAO.listarLocalTramitacaoPessoaPorIdLocalTramitacao(ocorrenciaVigente.getLocalTramitacao().getIdLocalTramitacao());
				}

				//Também valida as pessoas do local requisição
				if (processo.getLocalRequisicao() != null) {
					localTramitacaoPessoas.addAll(localTramitacaoDAO.listarLocalTramitacaoPessoaPorIdLocalTramitacao(processo.getLocalRequisicao().getIdLocalTramitacao()));
				}

				Optional<LocalTramitacaoPessoaModel> optionalPessoaLocal = localTramitacaoPessoas.stream().filter(p -> p.getPessoa().getCodigo().equals(usuarioLogado.getCodigo())).findFirst();

				boolean ehUsuarioCriador = processo.getIdUsuarioCriador() == this.sessaoJwt.getIdUsuario();
				boolean usuarioPertenceAoLocalTramitacao = optionalPessoaLocal.isPresent();
				LocalTramitacaoPessoaModel pessoaLocalCorrespondente = optionalPessoaLocal.orElse(null);

				if (SimNao.S.equals(processo.getTipoProcesso().getSigiloso())) {
					if (processo.getTipoProcesso().getQuemVisualizaProcessoSigiloso().equals(QuemVisualizaProcessoSigiloso.TODOS_LOCAL)) {
						return usuarioPertenceAoLocalTramitacao;
					} else if (processo.getTipoProcesso().getQuemVisualizaProcessoSigiloso().equals(QuemVisualizaProcessoSigiloso.RESPONSAVEL)) {
						return pessoaLocalCorrespondente != null && pessoaLocalCorrespondente.getTipo().getIdTipoPessoaTramitacao() == 1;
					}
				}

				// A general search also grants access to related persons and to requerentes whose
				// CPF/CNPJ equals the user's. It then falls back to the same creator and local
				// checks as a normal listing.
				if (ehPesquisaGeral) {
					// Validar pessoas relacionadas ao processo
					List<PessoaModel> pessoasRelacionadas = processoDAO.recuperarPessoasRelacionadas(processo.getIdProcesso());
					for (PessoaModel pessoa : pessoasRelacionadas) {
						if (pessoa.getCodigo().equals(usuarioLogado.getCodigo())) {
							return true;
						}
					}

					//Validar pessoas do processo
					ProcessoRequerenteDAO requerenteDAO = new ProcessoRequerenteDAO(conexao);
					List<ProcessoRequerenteModel> requerentesDoProcesso = requerenteDAO.buscarProcessoRequerentePorIdProcesso(processo.getIdProcesso());
					for (ProcessoRequerenteModel requerente : requerentesDoProcesso) {
						if (requerente.getCpfCnpj().equals(usuarioLogado.getCpfCnpj())) {
							return true;
						}
					}
					return ehUsuarioCriador || usuarioPertenceAoLocalTramitacao;
				}

				return usuarioPertenceAoLocalTramitacao || ehUsuarioCriador;
			}
		}

		return true;
	}

	public ProcessoFormularioListagem listarProcessosTramitacao(ProcessoVO processoRequest, boolean ehPesquisaGeral, Integer skip, Integer take, String orderBy, String filter, HttpServletRequest request) {
		ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
		orderBy = replaceOrderByFields(orderBy);
		filter = replaceFilterFields(filter);

		// When no page size is sent, the system default applies.
		if (take == null) {
			take = VariavelSistema.LINHAS_DA_TABELAS;
		}

		NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		boolean ehAdministradorEqp = false;
		if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
			ehAdministradorEqp = true;
		}

		PessoaVO pessoa = null;
		if (!ehAdministradorEqp) {
			pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(),null);
		}

		boolean usuarioCidadao = new ContaControlador().verificaSeUsuarioCidadao(this.sessaoJwt.getIdUsuario());

		try (final Conexao conexao = new Conexao(this.sessaoJwt)) {
			final ProcessoDAO processoDao = new ProcessoDAO(conexao);

			// For citizen users, this overrides any CPF/CNPJ sent in the request with the session
			// CPF.
			if (usuarioCidadao) {
				processoRequest.setCpfCnpj(this.sessaoJwt.getCpf());
			}
			// Must run after the citizen CPF override, so the single search sees the same request
			// as the page query.
			handleSingleResultSearch(processoRequest, idClienteProcesso, processoDao, listagem, ehPesquisaGeral, request);

			Pagina<ProcessoModel> paginaProcessos = listagemProcessosPorPessoa(processoRequest, ehPesquisaGeral, skip, take, orderBy, filter, request);

			handleMultipleResultSearch(paginaProcessos, listagem, pessoa, idClienteProcesso);
			// Set even when the page is empty, so the count is always filled.
			listagem.setTotalCount(paginaProcessos.getQuantidadeTotal());

			return listagem;
		}
	}

	/**
	 * The page number is 1-based. For example, skip 20 with take 10 gives 3, and skip 25 with take
	 * 10 also gives 3 through integer division. A null or non-positive value gives 1.
	 */
	public Integer calculateCurrentPageNumber(Integer skip, Integer take) {
		if (skip != null && skip > 0 && take != null && take > 0) {
			return skip / take + 1;
		}
		return 1;
	}

	/**
	 * replaceAll treats the first argument as a regex and rewrites every match, even inside longer
	 * names. Applying it twice would give "processo.processo.codigo". Unlike the orderBy mapping,
	 * there is no nivelUrgencia entry here.
	 */
	public String replaceFilterFields(String filter) {
		if (filter != null) {
			filter = filter.replaceAll("codigo", "processo.codigo");
			filter = filter.replaceAll("exercicio", "processo.exercicio");
			filter = filter.replaceAll("etapaAtual", "etapaProcesso.nome");
			filter = filter.replaceAll("tipoProcesso", "tipoProcesso.tipoProcesso");
			filter = filter.replaceAll("dataUltimaTramitacao", "ocorrencia.dataCriacao");
		}
		return filter;
	}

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

	public Pagina<ProcessoModel> listagemProcessosPorPessoa(ProcessoVO processoRequest, boolean ehPesquisaGeral, Integer skip, Integer take, String orderBy, String filter, HttpServletRequest request) {
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
		System.out.print("idClienteProcesso: " + idClienteProcesso);
		//Utilizamos o id de Cliente da parametrização
		UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
		System.out.print("idClienteParametro: " + idClienteParametro);

		NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		boolean ehAdministradorEqp = false;
		if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
			ehAdministradorEqp = true;
		}

		PessoaVO pessoa = null;
		if (!ehAdministradorEqp) {
			pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(),null);
		}

		// ADMINISTRADOR_SELTEBEX users have no pessoa, so these stay null or false.
		Integer codigoPessoaLogada = (pessoa != null) ? pessoa.getCodigo() : null;
		String cpfCnpjPessoaLogada = (pessoa != null) ? pessoa.getCpfCnpj() : null;
		boolean supervisor = (pessoa != null) && SimNao.S.equals(pessoa.getSupervisor());
		boolean fiscal = (pessoa != null) && SimNao.S.equals(pessoa.getFiscal());

		// try-with-resources para abrir e fechar a conexão automaticamente
		try (final Conexao conexao = new Conexao(this.sessaoJwt)) {
			final ParametroDAO parametroDAO = new ParametroDAO(conexao);
			ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);

			// Defaults to false when the client has no parameter row.
			boolean regraVisualizacaoFiscal = false;
			if (parametro != null) {
				regraVisualizacaoFiscal = parametro.getRegraVisualicaoFiscal();
			}

			// Stays null unless another entity was selected.
			List<UUID> idsProcessosTramiteEntidade = null;
			UUID idClienteTramiteEntidades = processoRequest.getIdClienteTramiteEntidades();

			if (idClienteTramiteEntidades != null) {
				idsProcessosTramiteEntidade = new ProcessoDAO(conexao).buscarIdsProcessosTramiteEntidadeaPorIdClienteLogadoEIdClienteSelecionado(idClienteProcesso, processoRequest.getIdClienteTramiteEntidades());
			}

			PesquisaGeralFiltroDTO filtros = new PesquisaGeralFiltroDTO.Builder()
					.params(skip, take, orderBy, filter)
					.from(processoRequest)
					.idCliente(idClienteProcesso)
					.codigoPessoaLogada(codigoPessoaLogada)
					.cpfCnpjPessoaLogada(cpfCnpjPessoaLogada)
					.supervisor(supervisor)
					.papelUsuarioLogado(papelUsuario)
					.pesquisaGeral(ehPesquisaGeral)
					.idUsuarioLogado(this.sessaoJwt.getIdUsuario())
					.regraVisualicaoFiscal(regraVisualizacaoFiscal)
					.fiscal(fiscal)
					.idsLocalTramitacao(getIdsLocalTramitacao(processoRequest))
					.idsProcessosTramiteEntidade(idsProcessosTramiteEntidade)
					.build();

			final ProcessoDAO processoDao = new ProcessoDAO(conexao);
			return processoDao.listarProcessoPaginado(filtros);
		}
	}

	/**
	 * Returns the "nome" field of the client JSON, or null when the response is null or empty.
	 */
	private String obterDadosDoCliente(UUID idCliente) {
		String codigoEntidade = new ContaControlador().buscarIdClienteNoScaPorIdCliente(idCliente);
		String cliente = new ContaControlador().obterCliente(codigoEntidade.toString(), null);
		if (cliente != null && !cliente.isEmpty()) {
			Gson gson = new Gson();
			JsonObject jsonCliente = gson.fromJson(cliente, JsonObject.class);
			return jsonCliente.get("nome").getAsString();
		}
		return null;
	}

	/**
	 * Runs only when both codigo and exercicio are given. The Set merges the local match with
	 * matches from the selected other entity, so one id is never checked twice. This only adds
	 * messages and never limits the listing.
	 */
	private void handleSingleResultSearch(ProcessoVO processoRequest, final UUID idClienteProcesso, final ProcessoDAO processoDao, ProcessoFormularioListagem listagem, boolean ehPesquisaGeral, HttpServletRequest request) {
		if (processoRequest.getCodigo() != null && processoRequest.getExercicio() != null) {
			Set<UUID> idsTodosProcesos = new HashSet<>();

			UUID idProcesso = processoDao.buscarIdProcessoPorCodigoEExercicio(processoRequest.getCodigo(), processoRequest.getExercicio(), idClienteProcesso);
			if (idProcesso != null) {
				idsTodosProcesos.add(idProcesso);
			}

			List<UUID> idsProcessosTramiteEntidade = null;
			UUID idClienteTramiteEntidades = processoRequest.getIdClienteTramiteEntidades();

			if (idClienteTramiteEntidades != null) {
				idsProcessosTramiteEntidade = processoDao.buscarIdsProcessosTramiteEntidadeaPorIdClienteLogadoEIdClienteSelecionadoECodigoEExercicio(idClienteProcesso, processoRequest.getIdClienteTramiteEntidades(), processoRequest.getCodigo(), processoRequest.getExercicio());
			}

			if (idsProcessosTramiteEntidade != null && idsProcessosTramiteEntidade.size() > 0) {
				idsTodosProcesos.addAll(idsProcessosTramiteEntidade);
			}

			if (idsTodosProcesos.isEmpty()) {
				listagem.getEsMensagens().adicionarNovoErro("Processo não encontrado.");
				return;
			}

			PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
			idsTodosProcesos.forEach(p -> {
				ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(p);

				// A new instance is built with the same session, so it behaves the same as this
				// one.
				if (!new ProcessoControlador(sessaoJwt).validaSeOUsuarioPodeVisualizarOProcesso(processo, pessoa, ehPesquisaGeral, request)) {
					String nomeEntidade = this.obterDadosDoCliente(processo.getIdCliente());

					// The number and entity detail are added only when the entity name could be
					// read.
					String mensagemDetalhe = (nomeEntidade != null ? " nº: " + processo.getCodigo().toString() + " de " + processo.getExercicio().toString() + " da entidade " + nomeEntidade : "");

					listagem.getEsMensagens().adicionarNovoErro("Operador sem permissão de acesso ao processo" + mensagemDetalhe + ".");
				}
			});
		}
	}

	/**
	 * The filter can drop records from the page, but the total still comes from the unfiltered
	 * page. So data can be shorter than the page and totalCount.
	 */
	private void handleMultipleResultSearch(Pagina<ProcessoModel> paginaProcessos, ProcessoFormularioListagem listagem, PessoaVO pessoa, final UUID idCliente) {
		if (paginaProcessos != null && paginaProcessos.getRegistros() != null && !paginaProcessos.getRegistros().isEmpty()) {
			List<ProcessoListagemVO> processos = paginaProcessos.getRegistros()
				.stream()
				.filter(processo -> apenasSeOcorrenciaVigenteForDaEntidadeLogada(processo, idCliente))
				.map(p -> createProcessoListagemVO(p, pessoa))
				.toList();
			listagem.setData(processos);
			listagem.setTotalCount(paginaProcessos.getQuantidadeTotal());
		}
	}

	/**
	 * True when any occurrence, not only the current one, has a local that is not excluded and
	 * that either is null or belongs to idCliente. A process with no occurrences is always
	 * dropped.
	 */
	boolean apenasSeOcorrenciaVigenteForDaEntidadeLogada(ProcessoModel processo, final UUID idCliente) {
		return processo.getOcorrencias().stream()
			.anyMatch(ocorrencia -> !ocorrencia.localExcluido() &&
				(ocorrencia.getLocalTramitacao() == null || Objects.equals(ocorrencia.getLocalTramitacao().getIdCliente(), idCliente)));
	}

}
