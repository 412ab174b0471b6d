/*
 * Serves the review step for processes submitted from outside: listing those waiting for release,
 * showing one with its attachments, soft-deleting an attachment, and accepting or rejecting the
 * process. Each public operation gets the tenant id for the shared process table from the JWT
 * session in the single field. Processes whose client id differs from that tenant are answered as
 * not found. Database work uses one Conexao per call, closed by try-with-resources, with explicit
 * begin, commit and rollback around DAO saves. Accept and reject send their notification email on
 * a separate thread, started only after the commit.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.liberacao;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoListagemVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoOcorrenciaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.comum.MontarDocumento;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.SequenciaDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class LiberacaoProcessoExternoControlador {
	/**
	 * Session of the logged-in user; it supplies the CPF, tenant lookups and connections, and is
	 * passed on to each helper controller created during a call.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;
	

	public LiberacaoProcessoExternoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Passes only the search filter's creation date range and situation list on to
	 * listarProcessosLiberacaoProcessoExterno and returns its listing unchanged.
	 */
	public ProcessoFormularioListagem listar(
			PesquisaLiberacaoProcessoExterno pesquisa,
			Boolean efetivado,
			SimNao finalizado,
			HttpServletRequest req) {

		ProcessoFormularioListagem formulario = new ProcessoFormularioListagem();
		EsMensagens esMensagens = new EsMensagens();
		
		if (esMensagens.contemErro()) {
			formulario.setEsMensagens(esMensagens);
			return formulario;
		}

		if (pesquisa.getSituacoes() != null) {
		}

		formulario = this.listarProcessosLiberacaoProcessoExterno(
				pesquisa.getDataCriacaoInicio(),
				pesquisa.getDataCriacaoFinal(),
				pesquisa.getSituacoes(),
				req);		

		return (formulario);
	}
	
	/**
	 * Returns the processes the current user may see in the release queue. The list stays empty,
	 * with totalCount 0, unless the user's person record has tramitar = S or the user's role is
	 * ADMINISTRADOR_SELTEBEX.
	 */
	public ProcessoFormularioListagem listarProcessosLiberacaoProcessoExterno(
			Date dataCriacaoInicio, 
			Date dataCriacaoFinal, 
			List<SituacaoProcesso> situacoes,
			HttpServletRequest request) {
		ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		// The person is looked up by the session CPF and may be null; in that case only the
		// administrator role passes the check below.
		PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
		
		List<ProcessoListagemVO> processos = new ArrayList<ProcessoListagemVO>();

		if ((pessoa != null &&  SimNao.S.equals(pessoa.getTramitar())) || 
				NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
			// One connection serves every lookup in the loop, including the confidentiality check
			// in validaProcessoSigiloso.
			try (Conexao conexao = new Conexao(sessaoJwt)) {
				ProcessoDAO processoDao = new ProcessoDAO(conexao);
				List<ProcessoModel> processoList = 
						processoDao.listarProcessosLiberacaoProcessoExterno(idClienteProcesso, dataCriacaoInicio, dataCriacaoFinal, situacoes);

				if(processoList != null && !processoList.isEmpty()) {
					System.out.println(processoList.size());
					// For each process, the main requester is loaded first. Its CPF/CNPJ, together
					// with the person and role, decides whether the row is shown; a missing
					// requester passes a null CPF/CNPJ.
					processoList.stream().forEach(p -> {
						ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao)
								.buscarProcessoRequerentePrincipalPorIdProcesso(p.getIdProcesso());

						String cpfCnpj = requerentePrincipal != null ? requerentePrincipal.getCpfCnpj() : null;
						Boolean podeVisualizarProcesso = 
								new ProcessoControlador(sessaoJwt).validaProcessoSigiloso(p, cpfCnpj, pessoa, papelUsuario, conexao);
						if(podeVisualizarProcesso) {
							// pendencia flags rows whose current occurrence was authored by the
							// logged-in person. For example, an author codPessoa of 42 and a
							// session person code of 42 give true. pes carries only the author's
							// name and stays empty when there is no stage, no current occurrence
							// or no matching person.
							Boolean pendencia = false;
							PessoaScpModel pes = new PessoaScpModel();
							if (p.getEtapaProcesso() != null) {
								ProcessoOcorrenciaModel ocorrencia = processoDao.buscarOcorrenciaVigentePorIdProcesso(p.getIdProcesso());
								if (ocorrencia != null && ocorrencia.getAutor() != null) {
									PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrencia.getAutor().getCodigo(), null);
									if (pessoaScp != null) {
										pes.setNome(pessoaScp.getNome());
										if (pessoa != null && pessoa.getCodigo() != null && 
												pessoaScp.getCodPessoa().equals(pessoa.getCodigo())) {
											pendencia = true;
										}
									}
								}
							}
							ProcessoListagemVO processoListagemVO = new ProcessoListagemVO(p, requerentePrincipal, pes, null);
							processoListagemVO.setPendencia(pendencia);
							processos.add(processoListagemVO);
						}
					});
				}
			}
		}
		
		// totalCount is the number of rows left after the visibility filter, not the number the
		// DAO returned.
		listagem.setData(processos);
		listagem.setTotalCount(processos.size());
		return listagem;
	}

	/**
	 * Loads one process for the release detail screen. A missing process, or one from another
	 * tenant, returns only the error "Processo não encontrado."
	 */
	public LiberacaoProcessoFormulario buscar(UUID idProcesso) {
		LiberacaoProcessoFormulario formulario = new LiberacaoProcessoFormulario();
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
		ProcessoModel processo = null;
		ProcessoRequerenteModel requerentePrincipal = null;
		List<ProcessoAnexoModel> anexos = new ArrayList<ProcessoAnexoModel>();
		Integer diasProFim = 0;
		Timestamp dataFinalPrevisao = null;
		ParametroModel parametro;
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(idProcesso);
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			List<EtapaProcessoModel> etapas = 
					new TipoFluxoProcessoDAO(conexao).listarEtapasProcessoPorIdTipoFluxoProcesso(processo.getTipoProcesso().getIdTipoFluxoProcesso());
			// The forecast end date is the creation date plus the sum of tempoMaximo over all
			// stages of the flow type. For example, stages of 5, 10 and 3 days put the forecast 18
			// days after creation.
			diasProFim = etapas.stream().mapToInt(e -> e.getTempoMaximo()).sum();
			dataFinalPrevisao = 
					new Timestamp(TreatDate.adicionaDiasToDate(processo.getDataCriacao(), diasProFim).getTime());
			requerentePrincipal = new ProcessoRequerenteDAO(conexao)
					.buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			anexos = new ProcessoDAO(conexao).buscarProcessoAnexoPorIdProcesso(idProcesso);
			// The tenant's parameter row supplies the directory used to build the paths of stored
			// attachments.
			parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

		}
		
		// Runs after the connection is closed; the creator and updater names are resolved through
		// ContaControlador, and the updater name only when an updater id exists.
		ConsultaProcessoVO consultaProcessoVO = new ConsultaProcessoVO(processo, requerentePrincipal, null);
		consultaProcessoVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(processo.getIdUsuarioCriador()));
		if (processo.getIdUsuarioAtualizador() != null) {
			consultaProcessoVO.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(processo.getIdUsuarioAtualizador()));
		}
		formulario.setProcesso(consultaProcessoVO);
		formulario.setRequerente(new ProcessoVO(processo, requerentePrincipal));
		// When the process has a document, a generated "Documento" attachment is added before the
		// stored ones. MontarDocumento builds it from a synthetic occurrence dated at creation,
		// carrying the forecast end date computed above.
		if(processo.getDocumentoProcesso() != null) {
			ProcessoOcorrenciaVO ocorrenciaVoEtapa = new ProcessoOcorrenciaVO();
			ocorrenciaVoEtapa.setDataOcorrencia(processo.getDataCriacao());
			ocorrenciaVoEtapa.setDataPrevisao(dataFinalPrevisao); 
			ocorrenciaVoEtapa.setDescricao(processo.getDescricaoProcesso());						formulario.getAnexos().add(new AnexoVO("Documento", MontarDocumento.getDocumento(processo.getDocumentoProcesso(), processo, requerentePrincipal, ocorrenciaVoEtapa, processo.getTipoProcesso().getEtapas(), sessaoJwt, null), null));
		}
		// Stored attachments follow the generated document, each pointing into the parameter's
		// file directory.
		formulario.getAnexos().addAll(
				anexos.stream().map(anexo -> new AnexoVO(anexo, null, parametro.getDiretorioArquivo(), null, null)).collect(Collectors.toList()));
		// Anonymous processes have their requester data masked before the form is returned; the
		// check compares the characteristic with the string "ANONIMO".
		if (formulario.getProcesso().getTipoCaracteristica().equals("ANONIMO")) {
			anonimizacao(formulario);
		}
		return formulario;
	}
	
	/**
	 * Overwrites the identifying fields of both the requester VO and the process VO in place. Text
	 * fields get the ANONIMO description, number-like fields get fixed zero strings, UF becomes
	 * "XX" and the birth date becomes null. Both VOs must already be set on the form before this
	 * runs.
	 */
	private void anonimizacao(LiberacaoProcessoFormulario formulario) {
		String anonimo = TipoCaracteristica.ANONIMO.getDescricao();
		formulario.getRequerente().setCpfCnpj("00000000000");
		formulario.getRequerente().setNomeRequerente(anonimo);
		formulario.getRequerente().setNomeFantasia(anonimo);
		formulario.getRequerente().setCep("00000000");
		formulario.getRequerente().setEndereco(anonimo);
		formulario.getRequerente().setNumero("0");
		formulario.getRequerente().setComplemento(anonimo);
		formulario.getRequerente().setBairro(anonimo);
		formulario.getRequerente().setUf("XX");
		formulario.getRequerente().setCidade(anonimo);
		formulario.getRequerente().setRg("000000000");
		formulario.getRequerente().setDataNascimento(null);
		formulario.getRequerente().setTelefone("00000000000");
		formulario.getRequerente().setCelular("00000000000");
		formulario.getRequerente().setEmail(anonimo);
		formulario.getRequerente().setSite(anonimo);
		formulario.getProcesso().setNomeRequerente(anonimo);
		formulario.getProcesso().setNomeContato(anonimo);
		formulario.getProcesso().setNomeFantasia(anonimo);
		formulario.getProcesso().setCpfCnpjRequerente("00000000000");
		formulario.getProcesso().setEmailContato(anonimo);
		formulario.getProcesso().setCelularContato("00000000000");
		formulario.getProcesso().setTelefoneContato("00000000000");
		formulario.getProcesso().setEnderecoProcesso(anonimo);
	}

	/**
	 * Soft delete: the attachment row is kept, marked excluido, and its descricao is replaced by
	 * the given motivo. The lookup is limited to this tenant and process, so an attachment id that
	 * belongs to another process returns "Anexo não encontrado."
	 */
	public EsMensagens deletarAnexo(UUID idProcesso, UUID idAnexo, String motivo) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		ProcessoModel processo = null;
		ProcessoAnexoModel anexo = null;
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			
			ProcessoDAO processoDAO = new ProcessoDAO(conexao);
			
			processo = processoDAO.buscarProcessoPorIdProcesso(idProcesso);
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}
			
			anexo = processoDAO.buscarProcessoAnexoPorIdClienteEIdProcessoEIdAnexo(
					idClienteProcesso, processo.getIdProcesso(), idAnexo);
			
			if (anexo == null) {
				esMensagens.adicionarNovoErro("Anexo não encontrado.");
				return esMensagens;
			}
			
			anexo.setDescricao(motivo);
			anexo.setExcluido(true);
			
			// The transaction is opened only after both lookups pass, so the early returns above
			// leave no transaction open.
			conexao.beginTransaction();
			
			try {
				processoDAO.gravar(anexo);
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoExclusao();
			} catch (Exception e) {
				// On failure the save is rolled back and the exception is returned as an error
				// message instead of being thrown.
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}
		return esMensagens;
	}
	
	/**
	 * Releases a process that is waiting for release. It gives the process its number for the
	 * current year, marks it as electronically accepted, moves it to AGUARDANDO and, if a
	 * different flow type is chosen, switches to that type. A process in any situation other than
	 * AGUARDANDO_LIBERACAO gets a message and is left unchanged.
	 */
	public EsMensagens aceitar(UUID idProcesso, UUID idTipoFluxoProcesso) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			SequenciaDAO sequenciaDao = new SequenciaDAO(conexao);
			ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}
			if (!processo.getSituacao().equals(SituacaoProcesso.AGUARDANDO_LIBERACAO)) {
				return esMensagens
						.adicionarNovoErro("O Processo não está mais disponível para liberação.");
			}
			ProcessoOcorrenciaModel ocorrencia = null;
			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao)
					.buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			try {
				// The code is the tenant's sequence value when that is larger than this year's
				// last code, otherwise the last code plus one. For example, sequence 120 with last
				// code 87 gives 120; sequence 87 with last code 87 gives 88.
				int anoCorrente = TreatDate.getYear(new Date());
				Integer codigoSequenciaProcesso = sequenciaDao
						.buscarUltimoCodigoSequenciaProcessoPorIdCliente(idClienteProcesso);
				Integer codigo = processoDao.buscarUltimoCodigoPorIdCliente(idClienteProcesso,
						anoCorrente);
				if (codigoSequenciaProcesso > codigo) {
					processo.setCodigo(codigoSequenciaProcesso);
				} else {
					processo.setCodigo(codigo + 1);
				}
				processo.setExercicio(anoCorrente);
				processo.setAceiteEletronico(true);
				processo.setSituacao(SituacaoProcesso.AGUARDANDO);
				TipoFluxoProcessoModel tipoProcesso = new TipoFluxoProcessoDAO(conexao)
						.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);
				// When the chosen flow type differs from the current one, the process takes the
				// new type and that flow's INICIAL stage, and its first occurrence is moved to the
				// same stage. When the type is unchanged, no occurrence is saved.
				if (!processo.getTipoProcesso().getIdTipoFluxoProcesso().equals(idTipoFluxoProcesso)) {
					processo.setTipoProcesso(tipoProcesso);
					ocorrencia = processoDao.buscarPrimeiraOcorrenciaPorIdProcesso(processo.getIdProcesso());
					List<EtapaProcessoModel> etapas = new TipoFluxoProcessoDAO(conexao)
							.listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);
					for (EtapaProcessoModel etapa: etapas) {
						if (etapa.getEtapa().equals(EtapaProcesso.INICIAL)) {
							processo.setEtapaProcesso(etapa);
							ocorrencia.setEtapaProcesso(etapa);
							ocorrencia.setEtapaProcessoOrigem(processo.getEtapaProcesso());
							break;
						}
					}
				}
				// The process and, if changed, its first occurrence are saved in one transaction.
				conexao.beginTransaction();
				processoDao.gravar(processo);
				if (ocorrencia != null) {
					processoDao.gravar(ocorrencia);
				}
				conexao.commitTransaction();

				// The email configuration is read only after the commit, using the parameter-table
				// tenant. With no configuration, no email is sent and the result is still a
				// success.
				ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao)
						.buscarPorIdCliente(idClienteParametro);

				if (configEmail != null) {
					enviarEmailAberturaProcesso(configEmail, processo, requerentePrincipal,
							tipoProcesso);
				}
				esMensagens.adicionarNovoSucessoInsercao();
			} catch (Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}
		return esMensagens;
	}

	/**
	 * Sends the opening email on a new thread so the request does not wait for it. Exceptions
	 * thrown there do not reach the caller's EsMensagens. The flow type is the one loaded for
	 * idTipoFluxoProcesso in aceitar, whether or not it changed.
	 */
	private void enviarEmailAberturaProcesso(final ConfiguracaoEmailModel configEmail, final ProcessoModel processo,
			final ProcessoRequerenteModel requerentePrincipal, final TipoFluxoProcessoModel tipoProcesso) {
		Thread newThread = new Thread(() -> {
			EnvioEmailControlador controlador = new EnvioEmailControlador(sessaoJwt);
			controlador.enviarEmailAberturaProcesso(processo, requerentePrincipal, tipoProcesso.getTipoProcesso(),
					configEmail);
		});

		newThread.start();
	}

	/**
	 * Cancels the release. The process becomes LIBERACAO_CANCELADA and is finalized with S and the
	 * current time. Its first occurrence, if any, becomes CANCELADO with the motivo as its
	 * description. It uses the same tenant and AGUARDANDO_LIBERACAO checks as aceitar.
	 */
	public EsMensagens rejeitar(UUID idProcesso, String motivo) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}
			if (!processo.getSituacao().equals(SituacaoProcesso.AGUARDANDO_LIBERACAO)) {
				return esMensagens
						.adicionarNovoErro("O Processo não está mais disponível para liberação.");
			}
			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao)
					.buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			ProcessoOcorrenciaModel ocorrencia = processoDao.buscarPrimeiraOcorrenciaPorIdProcesso(processo.getIdProcesso());
			try {
				// The process and occurrence updates are committed together or rolled back
				// together.
				conexao.beginTransaction();
				processo.setSituacao(SituacaoProcesso.LIBERACAO_CANCELADA);
				processo.setFinalizado(SimNao.S);
				processo.setDataFinalizacao(new Timestamp(System.currentTimeMillis()));
				processoDao.gravar(processo);
				if (ocorrencia != null) {
					ocorrencia.setSituacao(SituacaoProcesso.CANCELADO);
					ocorrencia.setDescricao(motivo);
					processoDao.gravar(ocorrencia);
				}
				conexao.commitTransaction();

				// As in aceitar, the rejection email is sent only after a successful commit, and
				// only when the tenant has an email configuration.
				ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao)
						.buscarPorIdCliente(idClienteParametro);

				if (configEmail != null) {
					enviarEmailProcessoRejeitado(configEmail, processo, requerentePrincipal, motivo);
				}
				esMensagens.adicionarNovoSucessoInsercao();
			} catch (Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}
		return esMensagens;
	}

	/**
	 * Passes the process, its main requester and the motivo to EnvioEmailControlador on a new
	 * thread, so the request returns without waiting for delivery.
	 */
	private void enviarEmailProcessoRejeitado(final ConfiguracaoEmailModel configEmail,
			final ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal,
			String motivo) {
		Thread newThread = new Thread(() -> {
			EnvioEmailControlador controlador = new EnvioEmailControlador(sessaoJwt);

			controlador.enviarEmailProcessoRejeitado(
					processo,
					requerentePrincipal,
					motivo,
					configEmail);
		});

		newThread.start();
	}
}
