/*
 * Reads, validates and saves the links that attach (apensar) processes of one client to a
 * principal process, each link keeping a reason record whose state moves between A and D. buscar
 * and buscarApensamentos load a process with its attached processes, their reasons and current
 * locations into an ApensamentoProcessoFormulario; buscar also checks role-based access and
 * suggests candidates. atualizar takes the edited form back, rebuilds the full set of links
 * through montarVinculacoes and saves them in one transaction that is rolled back if any error
 * message was raised. removerApensamento and removerApensamentos detach single processes, each in
 * its own transaction.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.MotivoApensamentoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.OcorrenciaComLocalExcluido;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.VinculoApensamento;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class ApensamentoProcessoControlador {

	/**
	 * Source of the client id, the user id and the CPF used in every lookup; every method also
	 * opens its own Conexao from this session, so nested helpers never share a connection with
	 * their caller.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;
	
	public ApensamentoProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt){
		this.sessaoJwt = sessaoJwt;
	}
	
	/**
	 * Loads a process by number and year for the attachment screen. A null idProcessoPrincipal
	 * means the process is opened as the principal, which enables the permission check and the
	 * suggestion list; a non-null one means it is being checked as a candidate for that principal.
	 * On any validation error it returns early with only the messages set, so processo and
	 * apensamentos stay unset.
	 */
	public ApensamentoProcessoFormulario buscar(Integer codigo, Integer exercicio, UUID idProcessoPrincipal, HttpServletRequest request) {
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		UUID idUsuario = sessaoJwt.getIdUsuario();
		ApensamentoProcessoFormulario formulario = new ApensamentoProcessoFormulario();
		EsMensagens esMensagens = new EsMensagens();
		ConsultaProcessoVO retorno = null;
		List<ConsultaProcessoVO> apensamentosVo = new ArrayList<ConsultaProcessoVO>();
		List<ConsultaProcessoVO> sugeridosVo = new ArrayList<ConsultaProcessoVO>();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			
			// The role decides the two flags: ADMINISTRADOR_SELTEBEX sets both, ADMINISTRADOR only
			// ehAdministrador, and any other role leaves both false.
			NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
			
			boolean ehAdministradorEqp = false;
			boolean ehAdministrador = false;
			
			if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
				ehAdministradorEqp = true;
				ehAdministrador = true;
			}
			
			if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario)) {
				ehAdministrador = true;
			}
			
			PessoaVO pessoa = null;
			// For ADMINISTRADOR_SELTEBEX no person is looked up, so the DAO receives null code and
			// CPF/CNPJ and ehSupervisor is false; other users are matched to a person by the
			// session CPF.
			if (!ehAdministradorEqp) {
				pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
			}
			
			Integer codigoPessoaLogada = pessoa != null ? pessoa.getCodigo() : null;
			String cpfCnpjPessoaLogada = pessoa != null ? pessoa.getCpfCnpj() : null;
			boolean ehSupervisor = pessoa != null && SimNao.S.equals(pessoa.getSupervisor());

			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			ProcessoModel processo = processoDao.buscarProcessoPorCodigoEExercicioParaApensamento(codigo, exercicio, 
					idClienteProcesso, idUsuario, codigoPessoaLogada, cpfCnpjPessoaLogada, ehAdministrador, ehSupervisor);
			
			// A process of another client is reported with the same message as a missing one.
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado ou usuário sem acesso.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			
			// The view permission is only checked when the process is opened as a principal;
			// candidate lookups under an existing principal skip it.
			if(idProcessoPrincipal == null && !(new ProcessoControlador(sessaoJwt).validaSeOUsuarioPodeVisualizarOProcesso(processo, pessoa, true, request))) {
				esMensagens.adicionarNovoErro("Operador sem permissão de acesso ao processo.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			
			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			List<ProcessoModel> apensamentos = processoDao.listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(idClienteProcesso, processo.getIdProcesso());

			// validarBuscaProcesso needs the attached list already loaded, because a candidate
			// that has attachments of its own is rejected.
			esMensagens.adicionar(validarBuscaProcesso(conexao, processo, idProcessoPrincipal, apensamentos));

			if (esMensagens.contemErro()) {
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			// Reasons are keyed by the attached process id; attached processes without a reason
			// record simply have no entry and get a null reason in their view object.
			HashMap<UUID, MotivoApensamentoVO> motivosApensamentoVO = new HashMap<UUID, MotivoApensamentoVO>();
			apensamentos.forEach(apensamento -> {
				MotivoApensamentoModel motivoApensamentoModel = processoDao.buscarMotivoApensamentoVinculoApensadoPorIdProcessoApensado(apensamento.getIdProcesso());
				if (motivoApensamentoModel == null) {
					return;
				}
				MotivoApensamentoVO motivoApensamentoVO = new MotivoApensamentoVO(motivoApensamentoModel);
				motivoApensamentoVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(motivoApensamentoModel.getIdUsuarioCriador()));
				motivosApensamentoVO.put(apensamento.getIdProcesso(), motivoApensamentoVO);
			});
			
			apensamentos.stream().forEach(a -> {
				ProcessoRequerenteModel requerentePrincipalAp = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(a.getIdProcesso());
				ConsultaProcessoVO vo = new ConsultaProcessoVO(a, requerentePrincipalAp, null, motivosApensamentoVO.get(a.getIdProcesso()));
				// Each location lookup opens a separate connection through
				// getLocalTramitacaoProcesso, so a list of n attached processes costs n extra
				// connections.
				LocalTramitacaoModel localTramitacao1 = getLocalTramitacaoProcesso(a.getIdProcesso());
				vo.setNomeLocalTramitacao(localTramitacao1 != null ? localTramitacao1.getNome() : null);
				apensamentosVo.add(vo);
			});
			
			// Suggestions are only offered when the process is opened as principal and is not
			// finalized; the search matches the same flow type and the principal requester's
			// CPF/CNPJ, which is passed as null when the process has no principal requester.
			if(idProcessoPrincipal == null && processo.getFinalizado().equals(SimNao.N)) {
				String cpfCnpj = requerentePrincipal != null ? requerentePrincipal.getCpfCnpj() : null;
				List<ProcessoModel> sugeridos = processoDao.listarProcessoPorIdClienteETipoFluxoERequerente(idClienteProcesso, processo.getTipoProcesso().getIdTipoFluxoProcesso(), cpfCnpj);
				UUID idProcesso = processo.getIdProcesso();
				sugeridos = sugeridos
							.stream()
							.filter(sugerido -> !sugerido.getIdProcesso().equals(idProcesso))
							.filter(sugerido -> {
								List<ProcessoModel> sugeridoComApensamentos = processoDao.listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(idClienteProcesso, sugerido.getIdProcesso());
								return sugeridoComApensamentos == null || sugeridoComApensamentos.size() == 0;
							})
							.collect(Collectors.toList())
							;
	
				sugeridos.stream().forEach(s -> {
					ProcessoRequerenteModel requerentePrincipalAp = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(s.getIdProcesso());
					ConsultaProcessoVO vo = new ConsultaProcessoVO(s, requerentePrincipalAp, null);
					LocalTramitacaoModel localTramitacao1 = getLocalTramitacaoProcesso(s.getIdProcesso());
					vo.setNomeLocalTramitacao(localTramitacao1 != null ? localTramitacao1.getNome() : null);
					sugeridosVo.add(vo);
				});
				formulario.setSugeridos(sugeridosVo);
			}

			// The main process view is built last, only after all validations passed.
			retorno = new ConsultaProcessoVO(processo, requerentePrincipal, null);
			LocalTramitacaoModel localTramitacao = getLocalTramitacaoProcesso(processo.getIdProcesso());
			retorno.setNomeLocalTramitacao(localTramitacao != null ? localTramitacao.getNome() : null);
		}

		// Reached only when no early return happened, so the form always carries the messages, and
		// the process may be null only if an exception path skipped the assignment.
		formulario.setEsMensagens(esMensagens);
		formulario.setProcesso(retorno);
		formulario.setApensamentos(apensamentosVo);
		return formulario;
	}
	
	/**
	 * Opens its own connection to read the current occurrence of the process and returns the
	 * location that OcorrenciaComLocalExcluido picks for display, or null when there is no current
	 * occurrence.
	 */
	private LocalTramitacaoModel getLocalTramitacaoProcesso(UUID idProcesso) {
		LocalTramitacaoModel localTramitacao = null;
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoOcorrenciaModel ocorrencia = new ProcessoDAO(conexao).buscarOcorrenciaVigentePorIdProcesso(idProcesso);
			if (ocorrencia != null) {
				localTramitacao = OcorrenciaComLocalExcluido.localParaExibicao(ocorrencia);
			}
		}
		return localTramitacao;
	}
	
	/**
	 * Collects every rule violation instead of stopping at the first, so a single call can return
	 * several errors at once.
	 */
	private EsMensagens validarBuscaProcesso(Conexao conexao, ProcessoModel processo, UUID idProcessoPrincipal, List<ProcessoModel> apensamentos) {
		EsMensagens esMensagens = new EsMensagens();

		if (SimNao.S.equals(processo.getTipoProcesso().getSigiloso())) {
			esMensagens.adicionarNovoErro("Não é possível apensar processos em sigilo.");
		}

		// If the process is already attached to a principal other than the one given, that
		// principal is loaded to name it; for example a process attached to 15/2023 and searched
		// with no principal yields "Processo apensado ao processo número 15/2023.".
		if (processo.getIdProcessoPrincipal() != null && !processo.getIdProcessoPrincipal().equals(idProcessoPrincipal)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			processo = processoDao.buscarProcessoPorIdProcesso(processo.getIdProcessoPrincipal());
			esMensagens.adicionarNovoErro("Processo apensado ao processo número " + processo.getCodigo() + "/" + processo.getExercicio() + ".");
		}

		// Only applies to candidate lookups: a process that already has its own attached processes
		// cannot be attached under another.
		if (idProcessoPrincipal != null && apensamentos.size() > 0) {
			esMensagens.adicionarNovoErro("Processo já é um processo principal.");
		}

		return esMensagens;
	}

	/**
	 * Public entry point that resolves the client id from the session before delegating.
	 */
	public EsMensagens atualizar(UUID idProcesso, ApensamentoProcessoFormulario formulario) {
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		return atualizar(idProcesso, formulario, idClienteProcesso);
	}

	/**
	 * Replaces the whole set of links of the principal with the ones listed in the form: previous
	 * links missing from the form are detached and listed ones are attached, all inside one
	 * transaction. A null form is treated as empty, which detaches every current link.
	 */
	private EsMensagens atualizar(UUID idProcesso, ApensamentoProcessoFormulario formulario, UUID idClienteProcesso) {
		if (formulario == null)
			formulario = new ApensamentoProcessoFormulario();
		EsMensagens esMensagens = new EsMensagens();

		ProcessoModel processo = null;

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				return esMensagens.adicionarNovoErro("Processo não encontrado.");
			}

			List<ConsultaProcessoVO> apensamentosVO = formulario.getApensamentos();

			// The reason map is keyed by the view object id, and is later read with the saved
			// process id, so both must be the same process id.
			HashMap<UUID, MotivoApensamentoModel> motivosApensamento = gerarListaDeMotivos(apensamentosVO);

			// Reads the current links through its own connection before the transaction begins,
			// returning detached copies with a null principal and listed ones pointing at this
			// process.
			List<ProcessoModel> apensamentos = montarVinculacoes(idClienteProcesso, processo.getIdProcesso(), apensamentosVO);

			// Every save in the loop below belongs to this transaction, so a single missing reason
			// undoes all link changes.
			conexao.beginTransaction();
			try {
				ProcessoModel processoPrincipal = processo;
				
				apensamentos.forEach( apensamento -> {
					ProcessoModel processoApensado = null;
					MotivoApensamentoModel motivoApensamentoModel = null;
					// The link is saved before the reason checks; if a check then adds an error,
					// the rollback further down undoes this save as well.
					processoApensado = processoDao.gravar(apensamento);
					if(apensamento.getIdProcessoPrincipal() != null) {	
						if(processoPrincipal.getFinalizado().equals(SimNao.N)) {
							
							// When an active reason already exists for this pair, the link is kept
							// as it is and no new reason is required.
							Boolean motivoApensamentoAtivo = processoDao.buscarMotivoApensamentoVinculoApensadoPorIdProcessoPrincipalEIdProcessoApensado(apensamento.getIdProcessoPrincipal(), apensamento.getIdProcesso());							
							if(!motivoApensamentoAtivo) {
								motivoApensamentoModel = motivosApensamento.get(processoApensado.getIdProcesso());
								if(motivoApensamentoModel != null) {
									// Only a new reason (no id) with text is saved, marked A with
									// the current time; a reason that already has an id is left
									// untouched.
									if((motivoApensamentoModel.getIdMotivoApensamento() == null && motivoApensamentoModel.getMotivo() != null)) {
										motivoApensamentoModel.setProcessoApensado(processoApensado);
										motivoApensamentoModel.setIdProcessoPrincipal(processoApensado.getIdProcessoPrincipal());
										motivoApensamentoModel.setVinculo(VinculoApensamento.A);
										motivoApensamentoModel.setDataApensamento(new Timestamp((new Date()).getTime()));
										motivoApensamentoModel = processoDao.gravarMotivoApensamento(motivoApensamentoModel);
									}
								} else {
									// A newly attached process without any reason in the form
									// blocks the whole update.
									esMensagens.adicionarNovoErro("Não foi inserido motivo para o apensamento do processo " + apensamento.getCodigo() + "/ " + apensamento.getExercicio() + ".");
								}
							}
						} else {
							esMensagens.adicionarNovoErro("O processo " + processoPrincipal.getCodigo() + "/ " + processoPrincipal.getExercicio() + " não pode ter novos apensamentos porque está finalizado. ");
						}
					} else {
						// Detaching: the existing reason record is kept but marked D with the
						// detachment time, so the history of the link remains.
						motivoApensamentoModel = processoDao.buscarMotivoApensamentoVinculoApensadoPorIdProcessoApensado(apensamento.getIdProcesso());
						if(motivoApensamentoModel != null) {
							motivoApensamentoModel.setVinculo(VinculoApensamento.D);
							motivoApensamentoModel.setDataDesapensamento(new Timestamp((new Date()).getTime()));
							motivoApensamentoModel = processoDao.gravarMotivoApensamento(motivoApensamentoModel);
						}
					}
				});
				
				// Errors gathered in the loop decide between commit and rollback; a success
				// message is only added after commit.
				if (!esMensagens.contemErro()) {
					conexao.commitTransaction();
					esMensagens.adicionarNovoSucessoAtualizacao();
				} else {
					conexao.rollbackTransaction();
				}

			} catch (Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}

		return esMensagens;
	}
	
	/**
	 * Turns each form reason into a new MotivoApensamentoModel keyed by the form entry id; entries
	 * without a reason are left out of the map.
	 */
	private HashMap<UUID, MotivoApensamentoModel> gerarListaDeMotivos(List<ConsultaProcessoVO> processosApensadosVO) {
		HashMap<UUID, MotivoApensamentoModel> motivos = new HashMap<UUID, MotivoApensamentoModel>();
		processosApensadosVO.forEach(apensamento -> {
			if(apensamento.getMotivoApensamento() != null) {
				motivos.put(apensamento.getId(), apensamento.getMotivoApensamento().popularMotivoAtravesDoFormulario(new MotivoApensamentoModel()));
			}
		});
		return motivos;
	}

	/**
	 * Builds the full list of processes to save: every currently attached process is first
	 * detached, then each listed one of the same client is pointed at the principal. Listed ids
	 * that are missing or belong to another client are skipped without a message. The result
	 * follows HashSet iteration order, not form order.
	 */
	private List<ProcessoModel> montarVinculacoes(UUID idClienteProcesso, UUID idProcessoPrincipal, List<ConsultaProcessoVO> apensamentosVo) {
		Set<ProcessoModel> processos = new HashSet<ProcessoModel>();
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			List<ProcessoModel> apensamentos = processoDao.listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(idClienteProcesso, idProcessoPrincipal);

			apensamentos.forEach(apensamento -> {
				apensamento.setIdProcessoPrincipal(null);
				processos.add(apensamento);
			});

			if (apensamentosVo.size() > 0) {
				// A process already attached and still listed is reloaded here and added with the
				// principal set again.
				apensamentosVo.forEach(apensamentoVo -> {
					ProcessoModel apensamento = processoDao.buscarProcessoPorIdProcesso(apensamentoVo.getId());
					if (apensamento == null || !idClienteProcesso.equals(apensamento.getIdCliente())) {
						return;
					}
					apensamento.setIdProcessoPrincipal(idProcessoPrincipal);
					processos.add(apensamento);
				});
			}
		}

		return processos.stream().collect(Collectors.toList());
	}

	/**
	 * Read-only version of buscar by process id: checks only that the process belongs to the
	 * session client and returns the process with its attached processes, reasons and locations,
	 * without role checks, validations or suggestions.
	 */
	public ApensamentoProcessoFormulario buscarApensamentos(UUID idProcesso) {
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		ApensamentoProcessoFormulario formulario = new ApensamentoProcessoFormulario();
		EsMensagens esMensagens = new EsMensagens();

		ProcessoModel processo = null;
		ConsultaProcessoVO retorno = null;
		List<ConsultaProcessoVO> apensamentosVo = new ArrayList<ConsultaProcessoVO>();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			List<ProcessoModel> apensamentos = processoDao.listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(idClienteProcesso, processo.getIdProcesso());
			HashMap<UUID, MotivoApensamentoVO> motivosApensamentoVO = new HashMap<UUID, MotivoApensamentoVO>();
			apensamentos.forEach(apensamento -> {
				MotivoApensamentoModel motivoApensamentoModel = processoDao.buscarMotivoApensamentoVinculoApensadoPorIdProcessoApensado(apensamento.getIdProcesso());
				if (motivoApensamentoModel == null) {
					return;
				}
				MotivoApensamentoVO motivoApensamentoVO = new MotivoApensamentoVO(motivoApensamentoModel);
				motivoApensamentoVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(motivoApensamentoModel.getIdUsuarioCriador()));
				motivosApensamentoVO.put(apensamento.getIdProcesso(), motivoApensamentoVO);
			});
			
			apensamentos.stream().forEach(a -> {
				ProcessoRequerenteModel requerentePrincipalAp = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(a.getIdProcesso());
				ConsultaProcessoVO vo = new ConsultaProcessoVO(a, requerentePrincipalAp, null, motivosApensamentoVO.get(a.getIdProcesso()));
				LocalTramitacaoModel localTramitacao1 = getLocalTramitacaoProcesso(a.getIdProcesso());
				vo.setNomeLocalTramitacao(localTramitacao1 != null ? localTramitacao1.getNome() : null);
				apensamentosVo.add(vo);
			});

			retorno = new ConsultaProcessoVO(processo, requerentePrincipal, null);
			LocalTramitacaoModel localTramitacao = getLocalTramitacaoProcesso(processo.getIdProcesso());
			retorno.setNomeLocalTramitacao(localTramitacao != null ? localTramitacao.getNome() : null);
		}

		formulario.setEsMensagens(esMensagens);
		formulario.setProcesso(retorno);
		formulario.setApensamentos(apensamentosVo);
		return formulario;
	}

	/**
	 * Detaches one process from its principal, marks its active reason as D with the current time,
	 * and saves both in one transaction. A process that is not attached is still saved with a null
	 * principal and reported as updated.
	 */
	public EsMensagens removerApensamento(UUID idProcesso) {
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		EsMensagens esMensagens = new EsMensagens();
		ProcessoModel processo = null;
		
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);
			
			if(processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				return esMensagens.adicionarNovoErro("Processo não encontrado.");
			}
			
			// The principal is cleared on the loaded model before the transaction and is saved
			// only after the reason update succeeds.
			processo.setIdProcessoPrincipal(null);
			MotivoApensamentoModel motivoApensamentoModel = null;

			conexao.beginTransaction();
			try {
								
				motivoApensamentoModel = processoDao.buscarMotivoApensamentoVinculoApensadoPorIdProcessoApensado(processo.getIdProcesso());
				if (motivoApensamentoModel != null) {
					motivoApensamentoModel.setVinculo(VinculoApensamento.D);
					motivoApensamentoModel.setDataDesapensamento(new Timestamp((new Date()).getTime()));
					motivoApensamentoModel = processoDao.gravarMotivoApensamento(motivoApensamentoModel);
				}
				processoDao.gravar(processo);
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoAtualizacao();
			} catch (Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}
		return esMensagens;
	}

	/**
	 * Detaches each id independently, each in its own transaction, so a failure for one id does
	 * not undo the others; all messages are merged into one result.
	 */
	public EsMensagens removerApensamentos(UUID[] idsProcessos) {
		EsMensagens esMensagens = new EsMensagens();
		for(UUID idProcesso : idsProcessos) {
			esMensagens.adicionar(removerApensamento(idProcesso));
		}
		return esMensagens;
	}

}
