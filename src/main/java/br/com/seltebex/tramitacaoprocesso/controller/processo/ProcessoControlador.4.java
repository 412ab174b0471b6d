package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoEntidadeModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class ProcessoControlador {

	private TramitacaoProcessoSessaoJwt sessaoJwt;
	
	public EsMensagens gravar(UUID idProcesso, OcorrenciaProcessoVO ocorrenciaVo, UUID idCliente) {
		EsMensagens esMensagens = new EsMensagens();

		UsuarioLogado usuarioConexao = null;
		UUID idClienteProcesso = null;
		UUID idClienteParametro = null;
		UUID idClientePessoa = null;
		Integer codEntidade = null;

		// A null client id means a session call, using the session user and its entity. A given id
		// means an integration call, using the fixed integration user and the entity from the
		// request.
		if (idCliente == null) {
			usuarioConexao = sessaoJwt;
			idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
			idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
			idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
			codEntidade = sessaoJwt.getIdClienteNoSca(SistemaIds.TRAMITACAO_PROCESSO);
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
			idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
			idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
			codEntidade = ocorrenciaVo.getCodEntidade();
		}
		
		try (Conexao conexao = new Conexao(usuarioConexao)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			PessoaDAO pessoaDao = new PessoaDAO(conexao);

			ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);
			if (processo == null) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}

			boolean tipoFluxoTramitaEntreEntidades = new TipoFluxoProcessoDAO(conexao).tipoFluxoTramitaEntreEntidadesEContemCliente(processo.getTipoProcesso().getIdTipoFluxoProcesso() , idClienteProcesso);
			
			// A process of another client is reachable only if its flow passes between entities
			// that include this client, or if the process itself moves between entities. Otherwise
			// it gets the same message as a missing process.
			if (!processo.getIdCliente().equals(idClienteProcesso) && !tipoFluxoTramitaEntreEntidades && !processo.getTramitaEntreEntidades()) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}

			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			
			ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
			// Attachments need a file directory in the parameters. Without attachments a missing
			// parameter row is accepted here.
			if (ocorrenciaVo.getAnexos() != null && ocorrenciaVo.getAnexos().size() > 0 
					&& (parametro == null || parametro.getDiretorioArquivo() == null)) {
				esMensagens.adicionarNovoErro("Diretório de arquivos não cadastrado em parâmetros.");
				return esMensagens;
			}

			BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteProcesso);

			ArtigoDecretoAssinaturaModel decretoVigente = new ArtigoDecretoAssinaturaDAO(conexao).buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
			// This replaces the message object created above. Later errors and successes
			// accumulate on the one returned here.
			esMensagens = validaApensamentoProcesso(ocorrenciaVo.getSituacao(), processo, idClienteProcesso, processoDao);
			
			if (!esMensagens.contemErro()) {
				ProcessoOcorrenciaModel ocorrencia = ocorrenciaVo.popularProcessoOcorrenciaModellAtravesDoFormulario(new ProcessoOcorrenciaModel());
				ocorrencia.setProcesso(processo);
				EtapaProcessoModel etapaAtual = processo.getEtapaProcesso();
				ocorrencia.setEtapaProcessoOrigem(etapaAtual);
				
				EtapaProcessoModel proximaEtapa = new EtapaProcessoModel();
				// An extra occurrence does not advance the flow and stays on the current step.
				if(Boolean.TRUE.equals(ocorrenciaVo.getOcorrenciaExtra())) {
					ocorrencia.setEtapaProcesso(etapaAtual);
					proximaEtapa = etapaAtual;
				}else {
					proximaEtapa = new TipoFluxoProcessoDAO(conexao).buscarEtapaProcessoPorIdEtapaProcesso(ocorrencia.getEtapaProcesso().getIdEtapaProcesso());
				}

				if (proximaEtapa != null) {
					
					List<String> listaNomesAnexos = new ArrayList<String>();
					List<ProcessoAnexoModel> anexosProcesso = processoDao.buscarProcessoAnexoPorIdProcesso(idProcesso);
					for (ProcessoAnexoModel p: anexosProcesso) {
						// Only the text before the first dot is kept, so "parecer.final.pdf" is
						// stored as "parecer".
						listaNomesAnexos.add(p.getNome().split("\\.")[0]);
					}
					esMensagens.adicionar(validarProcesso(ocorrenciaVo, processo.getTipoProcesso(), etapaAtual, parametro, idCliente, decretoVigente, listaNomesAnexos));
					if (!esMensagens.contemErro()) {
						Timestamp dataPrevisaoEtapa = calcularDataPrevisaoTerminoEtapa(processo.getTipoProcesso().getIdTipoFluxoProcesso(), processo.getDataCriacao(), proximaEtapa);
						processo.setDataPrevisaoEtapa(dataPrevisaoEtapa);

						// Código da ÚltimaOcorrencia é auto incrementável de acordo com os códigos já existentes
						Integer codigoUltimaOcorrencia = processoDao.buscarUltimoCodigoOcorrenciaPorIdProcesso(idProcesso);

						// Optimistic concurrency check. If the client saw last code 5 but the
						// database already has 6, someone else has moved the process since the
						// page loaded, so nothing is written. Batch moves (tramitacaoLote set) and
						// requests without a code skip this check.
						if (ocorrenciaVo.getTramitacaoLote() == null
								&& ocorrenciaVo.getCodUltimaOcorrencia() != null
								&& codigoUltimaOcorrencia > ocorrenciaVo.getCodUltimaOcorrencia()) {
							esMensagens.adicionarNovoErro("Outro operador já realizou o tramite, atualize sua página.");
							return esMensagens;
						}
						// New occurrence code is the highest existing code plus one, e.g. 5 gives
						// 6.
						ocorrencia.setCodigo(codigoUltimaOcorrencia + 1);

						ConsultaOcorrenciaAutorRequest consultaAutor = ConsultaOcorrenciaAutorRequest.from(processo, proximaEtapa, ocorrenciaVo, tipoFluxoTramitaEntreEntidades);

						PessoaModel pessoa = new OcorrenciaPessoaControlador(usuarioConexao).buscarAutorOcorrencia(consultaAutor, conexao, idCliente);
						ocorrencia.setAutor(pessoa);

						ProcessoOcorrenciaModel ocorrenciaVigente = processoDao.buscarOcorrenciaVigentePorIdProcesso(idProcesso);

						// Cancelled, suspended and concluded all finish the process and stamp the
						// finish time. A conclusion also copies location and author from the
						// current occurrence, and stops with no write if that location was
						// deleted.
						if (SituacaoProcesso.CANCELADO.equals(ocorrencia.getSituacao()) || SituacaoProcesso.SUSPENSO.equals(ocorrencia.getSituacao()) || SituacaoProcesso.CONCLUIDO.equals(ocorrencia.getSituacao())) {
							if (SituacaoProcesso.CANCELADO.equals(ocorrencia.getSituacao()) || SituacaoProcesso.SUSPENSO.equals(ocorrencia.getSituacao())) {
								processo.setFinalizado(SimNao.S);
							}
							if (SituacaoProcesso.CONCLUIDO.equals(ocorrencia.getSituacao())) {
								if (vigenteComLocalExcluido(ocorrenciaVigente, esMensagens))
									return esMensagens;
								
								ocorrencia.setLocalTramitacao(ocorrenciaVigente.getLocalTramitacao());
								ocorrencia.setAutor(ocorrenciaVigente.getAutor());
							}

							processo.setFinalizado(SimNao.S);
							processo.setDataFinalizacao(new Timestamp(System.currentTimeMillis()));
						}

						// Secrecy only spreads forward. One secret occurrence marks the process
						// partly secret, and every later occurrence of that process is then made
						// secret too.
						if (Boolean.TRUE.equals(ocorrencia.getSigilo())) {
							processo.setSigiloParcial(true);
						} else if (Boolean.TRUE.equals(processo.getSigiloParcial())) {
							ocorrencia.setSigilo(true);
						}

						processo.setSituacao(ocorrencia.getSituacao());

						// The transaction starts only after every validation, so the early returns
						// above leave the database untouched.
						conexao.beginTransaction();
						try {
							// The previous current occurrence is turned off before the new one is
							// saved, so only one occurrence per process is current.
							if (ocorrenciaVigente != null) {
								ocorrenciaVigente.setVigente(false);
								ocorrenciaVigente = processoDao.gravar(ocorrenciaVigente);
							}

							// Adding an extra occurrence while the current occurrence is already
							// extra. The new one is saved as non-current and its author becomes
							// the creator of the previous current occurrence. The first non-extra
							// occurrence becomes current again and supplies the location.
							if(ocorrenciaVo.getIdProcessoOcorrencia() == null 
									&& Boolean.TRUE.equals(ocorrenciaVo.getOcorrenciaExtra()) 
									&& ocorrenciaVigente!= null && ocorrenciaVigente.getOcorrenciaExtra()){

								ocorrencia.setVigente(false);
								ocorrencia.setDataAceiteEletronico(new Timestamp(System.currentTimeMillis()));
								PessoaScpModel pessoaScp = new ComumControlador().getPessoaScpPorIdUsuario(ocorrenciaVigente.getIdUsuarioCriador(), new Conexao(sessaoJwt, true));
								pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, pessoaScp.getCodPessoa());
								ocorrencia.setAutor(pessoa);

								List<ProcessoOcorrenciaModel> ocorrencias = processoDao.buscarProcessoOcorrenciaPorIdProcessoEOcorrenciaExtra(idProcesso, false);
								if(!ocorrencias.isEmpty()) {
									ocorrenciaVigente = ocorrencias.get(0);
									ocorrenciaVigente.setVigente(true);
									processoDao.gravar(ocorrenciaVigente);
								}
								
								if (vigenteComLocalExcluido(ocorrenciaVigente, esMensagens)) {
									conexao.rollbackTransaction();
									return esMensagens;
								}
								ocorrencia.setLocalTramitacao(ocorrenciaVigente.getLocalTramitacao());

							} else {
								ocorrencia.setVigente(true);
								// Urgency carries over from the previous current occurrence when
								// the request does not reach the extra branch.
								if(ocorrenciaVigente != null && ocorrenciaVigente.getNivelUrgencia() != null) {
									ocorrencia.setNivelUrgencia(ocorrenciaVigente.getNivelUrgencia());
								}
							}
							
							// When a document-model attachment is still being converted, the
							// occurrence is saved without its document.
							boolean modDocOcorrenciaConvertido = ocorrenciaVo.getAnexos() != null && ocorrenciaVo.getAnexos().stream().anyMatch(a-> a.getModeloDocumento() && a.getModeloDocumentoEmConversao());
							if(modDocOcorrenciaConvertido) {
								ocorrencia.setDocumento(null);
							}
							
							ocorrencia = processoDao.gravar(ocorrencia);

							if(Boolean.TRUE.equals(ocorrenciaVo.getEncaminharParaRequerenteExterno())){
								OcorrenciaPrazoVO ocorrenciaPrazoVO = new OcorrenciaPrazoVO(idCliente, ocorrencia, requerentePrincipal);
								new OcorrenciaPrazoControlador(usuarioConexao).definirPrazoTramitacaoRequerenteExterno(ocorrenciaPrazoVO, conexao);
							}
							
							// The step changes only after the occurrence is saved, so the
							// occurrence records etapaAtual as its origin.
							processo.setEtapaProcesso(proximaEtapa);
							processo = processoDao.gravar(processo);
							
							/**
							 * Estas linhas de código identificam se um processo deve fluir entre entidades e insere os outros clientes envolvidos no mesmo.
							 */
							if (proximaEtapa.getTodosLocais().equals(SimNao.S) && processo.getTipoProcesso().getInterno().equals(SimNao.S)) {
								//Passa aqui quando a próxima etapa é para todos os locais e o tipo de processo é interno.
								List<UUID> idsClientes = processoDao.idsClientesDeProcessoTramitadoEntreEntidadesComEtapaTodosLocais(processo.getIdProcesso());
								// Links the process to each listed client that does not have it
								// yet. A failed insert records an error and stops the loop, and
								// the error then rolls back the whole transaction.
								for (UUID idClienteLocal : idsClientes) {
									boolean possuiTramitacaoComEntidade = processoDao.processoJaTramitaNoCliente(processo.getIdProcesso(), idClienteLocal);
									if (!possuiTramitacaoComEntidade) {
										ProcessoEntidadeModel processoEntidade = new ProcessoEntidadeModel(processo.getIdProcesso(), idClienteLocal);
										processoEntidade = processoDao.gravar(processoEntidade);
										
										if (processoEntidade == null) {
											esMensagens.adicionarNovoErro("Erro ao tramitar processo.");
											break;
										}
									}
								}
							}
							
							String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(idClienteParametro);

							gravarAnexos(processo, requerentePrincipal, etapaAtual, ocorrencia, parametro, brasao, ocorrenciaVo, conexao, urlConsultaAnexoAssinado);

							ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteParametro);
							// Emails need an email configuration and are not sent for this one
							// fixed process client id.
							if (configEmail != null && !idClienteProcesso.equals(UUID.fromString("c12e0cd4-a433-4c0d-b2bf-655a931b2f06"))) {
								Boolean sinalizadoEmail = ocorrenciaVo.getAnexos() != null && ocorrenciaVo.getAnexos().stream().anyMatch(a -> Boolean.TRUE.equals(a.getSinalizar()));

								ProcessoEmailVO processoEmailVO = new ProcessoEmailVO(parametro, processo, ocorrencia, configEmail, requerentePrincipal, ocorrenciaVo.getUrl(),
										codEntidade, null, sinalizadoEmail, ocorrenciaVo.getEncaminharParaRequerenteExterno());
								new ProcessoEmailControlador(usuarioConexao).enviarEmails(processoEmailVO);
							}

							// The log entry is written only after commit. Any error gathered
							// inside the transaction undoes all writes, including the previous
							// current occurrence being switched off.
							if (!esMensagens.contemErro()) {
								conexao.commitTransaction();

								new LogControlador(sessaoJwt).inserirLogProcesso(idProcesso, LogProcessoAcoes.TRAMITACAO);
								
								esMensagens.adicionarNovoSucessoInsercao();
							} else {
								conexao.rollbackTransaction();
							}
						} catch (TramitacaoProcessoBusinessException e) {
							conexao.rollbackTransaction();
							e.printStackTrace();
							esMensagens.adicionarNovoErro("Houve um problema ao acessar documento ou anexo. O arquivo está corrompido.");
						} catch (TramitacaoProcessoUnprocessableException e) {
							conexao.rollbackTransaction();
							e.printStackTrace();
							esMensagens.adicionarNovoErro("Erro ao assinar documento. Limite atingido.");
						} catch (Exception e) {
							conexao.rollbackTransaction();
							e.printStackTrace();
							esMensagens.adicionarNovoErro(e);
						}
					}
				} else {
					esMensagens.adicionarNovoErro("Etapa não encontrada.");
				}
			}
		}

		return esMensagens;
	}

	/**
	 * Closing, cancelling or suspending is refused while any process attached to this one is still
	 * open. A null list of attached processes passes.
	 */
	private EsMensagens validaApensamentoProcesso(SituacaoProcesso situacao, ProcessoModel processo, UUID idClienteProcesso, ProcessoDAO processoDao) {
		EsMensagens esMensagens = new EsMensagens();
		if (situacao.equals(SituacaoProcesso.CONCLUIDO) || situacao.equals(SituacaoProcesso.CANCELADO) || situacao.equals(SituacaoProcesso.SUSPENSO)) {
			boolean processoNaoConcluidos = false;
			List<ProcessoModel> apensamentos = processoDao.listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(idClienteProcesso, processo.getIdProcesso());
			if (apensamentos != null) {
				processoNaoConcluidos = apensamentos.stream().anyMatch(a -> 
				!a.getSituacao().equals(SituacaoProcesso.CONCLUIDO) 
				&& !a.getSituacao().equals(SituacaoProcesso.CANCELADO) 
				&& !a.getSituacao().equals(SituacaoProcesso.SUSPENSO));
				if (processoNaoConcluidos) {
					esMensagens.adicionarNovoErro("Este processo tem outros processos apensados e não concluídos.");
				}
			}
		}
		return esMensagens;
	}
}
