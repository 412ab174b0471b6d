package br.com.seltebex.tramitacaoprocesso.controller.processo;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaScpVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.abertura.ExtensaoDeAnexo;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Spring component for the process actions. Every public method resolves the client id from
 * sessaoJwt and answers "Processo não encontrado." when the record belongs to another client, so
 * ids from other clients reveal nothing.
 */
@Component
public class ProcessoControlador {

	private TramitacaoProcessoSessaoJwt sessaoJwt;

	/**
	 * Collects every problem into esMensagens instead of stopping at the first one. The
	 * required-attachment and signature checks are skipped for extra occurrences, but the format,
	 * description and size checks still run for them when the flow defines a file type.
	 */
	private void validarAnexos(OcorrenciaProcessoVO ocorrencia, EtapaProcessoModel etapa,
			TipoFluxoProcessoModel assunto, ParametroModel parametro, ArtigoDecretoAssinaturaModel decretoVigente,
			List<String> listaNomesAnexos,EsMensagens esMensagens) {
		// verifica se nao é ocorrencia extra
		if (!Boolean.TRUE.equals(ocorrencia.getOcorrenciaExtra())) {
			// validando obrigacao de conter ao menos um anexo
			if (etapa.getObrigaAnexo().equals(SimNao.S) && ocorrencia.getAnexos().isEmpty()) {
				esMensagens.adicionarNovoErro("Anexo é obrigatório.");
			}

			// validando se ao menos um arquivo tem a assinatura marcada quando for
			// assinatura é solicitada
			if (!ocorrencia.getAnexos().isEmpty() && (Boolean.TRUE.equals(ocorrencia.getAssinar())
					|| Boolean.TRUE.equals(ocorrencia.getAssinaturaLogin()))) {
				// When signing is requested, with or without login, at least one attachment must
				// be marked for signing.
				Boolean temAnexosParaAssinar = ocorrencia.getAnexos().stream()
						.anyMatch(a -> Boolean.TRUE.equals(a.getAssinar()));
				if (!temAnexosParaAssinar) {
					esMensagens.adicionarNovoErro("É necessário selecionar ao menos um arquivo para assinar.");
				}
			}

			if (Boolean.TRUE.equals(ocorrencia.getAssinar()) && Boolean.TRUE.equals(ocorrencia.getAssinaturaLogin())
					&& decretoVigente == null) {
				esMensagens.adicionarNovoErro(
						"Só é possivel assinar com login mediante a inclussão do decreto regulamentador.");
			}
		}

		// valida o tipo do arquivo se for definido
		if (assunto.getTipoArquivo() != null) {
			// A non-null listaNomesAnexos is filled in place, so the caller sees the names added
			// below. Only a null list gets a fresh local one.
			List<String> nomeAnexos = new ArrayList<>();
			if (listaNomesAnexos != null)
			{
				nomeAnexos = listaNomesAnexos;
			}
			String formatosAceitos = assunto.getTipoArquivo().getFormatoAceito().getFormato();
			for (AnexoOcorrenciaVO anexo : ocorrencia.getAnexos()) {
				// The name is split on every dot, and nome[0] is the text before the first dot,
				// e.g. "ata.final.pdf" gives "ata".
				String[] nome = anexo.getNome().split("\\.");
				String formato = ExtensaoDeAnexo.derivarComPadraoLegado(anexo.getNome());
				boolean temDescricao = true;
				if (ExtensaoDeAnexo.formatoInvalido(formato, formatosAceitos)) {
					esMensagens.adicionarNovoErro("Anexo " + anexo.getNome() + " é de formato inválido.");
				}

				if (anexo.getDescricao() == null || anexo.getDescricao().isBlank()) {
					esMensagens.adicionarNovoErro("É necessário informar a descrição do anexo " + anexo.getNome() + ".");
					temDescricao = false;
				}

				nomeAnexos.add(nome[0]);

				// Only new attachments (no id yet) are size checked. Stored ones keep whatever
				// size they had.
				if (anexo.getId() == null) {
					try (InputStream streamArquivo = new ByteArrayInputStream(anexo.getAnexo().getBytes());) {
						// This is integer division, so the size is whole megabytes rounded down
						// before it becomes a double, e.g. 7,000,000 bytes gives 6.
						double tamanho = streamArquivo.available() / (1048576);
						// Falls back to 5 MB when there is no parameter row or no limit is set in
						// it.
						int tamanhoMaximo = parametro != null && parametro.getTamanhoMaximoArquivo() != null
								? parametro.getTamanhoMaximoArquivo().intValue()
								: 5;
						// converte de binario para base64 temos um aumento de 35%
						tamanhoMaximo = (int) Math.ceil(tamanhoMaximo * 1.35);
						// The limit is compared against the Base64 payload, so it is widened
						// first. The default 5 becomes ceil(6.75) = 7, which rejects a payload
						// only from 8 whole MB up.
						if (tamanhoMaximo < tamanho) {
							esMensagens.adicionarNovoErro("Arquivo excede o tamanho máximo defininido nas configurações.");
						}
					} catch (IOException e) {
						esMensagens.adicionarNovoErro("Erro ao validar o arquivo.");
					}
				}
			}
		} 

		
	}
	/**
	 * Returns the form with only messages set when the process is missing or belongs to another
	 * client.
	 */
	public AlteracaoCadastralFormulario buscarAlteracaoCadastral(UUID idProcesso) {
		AlteracaoCadastralFormulario formulario = new AlteracaoCadastralFormulario();
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
				TabelasCompartilhadas.PROCESSO);
		UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt,
				TabelasCompartilhadas.PARAMETRO);
		ProcessoModel processo = null;
		PessoaScpModel pessoa = null;
		List<ProcessoAnexoModel> anexos = new ArrayList<>();
		ParametroModel parametro;
		
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

			// recuperando o processo
			processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(idProcesso);
			// verificando se o processo exite
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");

				// inserindo as mensagens no retorno
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			// recuperando o requerente principal do processo
			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao)
					.buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());

			// recuperando o dados do requerente para comprarar
			try (Conexao conexao2 = new Conexao(sessaoJwt, true)) {
				// The person is looked up by the main applicant's CPF/CNPJ on a second connection.
				// If nothing is found, the form's pessoa stays unset.
				pessoa = new PessoaDAO(conexao2).buscarPessoaPorCpfCnpj(requerentePrincipal.getCpfCnpj());
			}
			// recuperando o anexos
			anexos = new ProcessoDAO(conexao).buscarProcessoAnexoPorIdProcesso(idProcesso);
			formulario.setProcesso(new ProcessoVO(processo, requerentePrincipal));
		}
		
		if (pessoa != null) {
			formulario.setPessoa(new PessoaScpVO(pessoa));
		}
		// The attachments are built after both connections are closed, using the directory from
		// the client's parameters.
		formulario.setAnexos(anexos.stream()
				.map(anexo -> new AnexoVO(anexo, null, parametro.getDiretorioArquivo(), null, null))
				.collect(Collectors.toList()));

		return formulario;
	}

	/**
	 * Approves a registration change. The applicant's data and the process are saved in one
	 * transaction, and a failed person update rolls both back.
	 */
	public EsMensagens aprovarAlteracaoCadastral(UUID idProcesso) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, 
			TabelasCompartilhadas.PROCESSO);

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			// recuperando o processo
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			// verificando se o processo exite
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}

			//recuperando o requerente principal do processo
			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao)
					.buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());

			// atualizando dados do processo
			processo.setEfetivado(true);

			// inicia a transacao
			conexao.beginTransaction();

			try {
				// atualizando os dados do requerente
				Boolean sucesso = atualizarPessoa(requerentePrincipal);

				if(sucesso){
					// aprovando o processo
					processoDao.gravar(processo);
					ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteProcesso);
					if (configEmail != null) {
						// The e-mail is sent on its own thread, started before the commit, so the
						// approval does not wait for it. Errors raised while sending never reach
						// esMensagens.
						Thread newThread = new Thread(() -> {
							EnvioEmailControlador controlador = new EnvioEmailControlador(sessaoJwt);
							controlador.enviarEmailAlteracaoCadastral(processo, requerentePrincipal, configEmail);
						});

						newThread.start();
					}

					// Commits only if no error has been collected so far.
					if (!esMensagens.contemErro()) {
						// confirma a transacao
						conexao.commitTransaction();
						esMensagens.adicionarNovoSucessoInsercao();
					} else {
						// rollback da transacao
						conexao.rollbackTransaction();
					}
				}else{
					// rollback da transacao
					conexao.rollbackTransaction();
					esMensagens.adicionarNovoErro("Erro ao atualizar a pessoa.");
					return esMensagens;
				}

			} catch (Exception e) {
				// rollback da transacao
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
				return esMensagens;
			}

		}

		return esMensagens;
	}

	/**
	 * Rejects a registration change by closing the process as indeferido and CANCELADO with the
	 * current time as its finalization date.
	 */
	public EsMensagens reprovarAlteracaoCadastral(UUID idProcesso) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, 
			TabelasCompartilhadas.PROCESSO);

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			// recuperando o processo
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			// verificando se o processo exite
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}

			//recuperando o requerente principal do processo
			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao)
					.buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());

			// setando dados do processo como finalizado e indeferido
			processo.setEfetivado(true);
			processo.setFinalizado(SimNao.S);
			processo.setIndeferido(SimNao.S);
			processo.setSituacao(SituacaoProcesso.CANCELADO);
			processo.setDataFinalizacao(new Timestamp(System.currentTimeMillis()));
	
			// inicia a transacao
			conexao.beginTransaction();

			try {
				// reprovando o processo
				processo = processoDao.gravar(processo);

				ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteProcesso);
				// The rejection e-mail is sent only when the client has an e-mail configuration
				// and the applicant has an address. It runs inside the transaction, and its
				// messages are merged into the result.
				if (configEmail != null && requerentePrincipal.getEmail() != null) {
					esMensagens.adicionar(new EnvioEmailControlador(sessaoJwt).enviarEmailProcessoRejeitado(processo, requerentePrincipal, "", configEmail));
				}
				// confirma a transacao
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoInsercao();
			} catch (Exception e) {
				// rollback da transacao
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}

		return esMensagens;
	}

	/**
	 * Records the electronic acceptance of the process at its current stage.
	 */
	public EsMensagens aceitar(UUID idProcesso) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			// recuperando o processo
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			// verificando se o processo exite
			if (processo == null) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}

			// Unlike the other actions, a process owned by another client is accepted when its
			// flow crosses entities and includes this client. A process flagged as crossing
			// entities is also accepted. A null flag counts as false.
			boolean tramitaEntreEntidades = new TipoFluxoProcessoDAO(conexao)
					.tipoFluxoTramitaEntreEntidadesEContemCliente(processo.getTipoProcesso().getIdTipoFluxoProcesso(),
							idClienteProcesso);

			tramitaEntreEntidades = tramitaEntreEntidades
					|| (processo.getTramitaEntreEntidades() != null && processo.getTramitaEntreEntidades());

			if (!processo.getIdCliente().equals(idClienteProcesso) && !tramitaEntreEntidades) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}

			try {
				// inicia a transacao
				conexao.beginTransaction();

				long dataAtual = System.currentTimeMillis();

				// recuperando a ocorrência atual
				List<ProcessoOcorrenciaModel> ocorrencias = processoDao
						.buscarProcessoOcorrenciaPorIdProcesso(processo.getIdProcesso());
				// The first occurrence marked vigente is taken as the current one.
				Optional<ProcessoOcorrenciaModel> ocorrenciaVigente = ocorrencias.stream()
						.filter(o -> o.getVigente()).findFirst();

				// The current occurrence is reused only when it sits at the process's current
				// stage. A filled acceptance date there means someone else accepted first.
				if (ocorrenciaVigente.isPresent() && ocorrenciaVigente.get().getEtapaProcesso().getIdEtapaProcesso()
						.equals(processo.getEtapaProcesso().getIdEtapaProcesso())) {
					// ocorrencia vigente já realizou o aceite
					if (ocorrenciaVigente.get().getDataAceiteEletronico() != null) {
						esMensagens.adicionarNovoErro("Outro operador já realizou o aceite, atualize sua página.");
						return esMensagens;
					}

					// atualiza a ocorrencia atual e coloca um aceite
					ocorrenciaVigente.get().setProcesso(processo);
					ocorrenciaVigente.get().setEtapaProcessoOrigem(processo.getEtapaProcesso());
					ocorrenciaVigente.get().setDataAceiteEletronico(new Timestamp(dataAtual));
					processoDao.gravar(ocorrenciaVigente.get());
				} else {
					// verifica se ja existe uma ocorrencia
					List<ProcessoOcorrenciaModel> ocorrenciasEtapas = ocorrencias.stream()
							.filter(o -> !o.getOcorrenciaExtra()).collect(Collectors.toList());
					// An opening occurrence is created only when the process has no stage
					// occurrence yet. Otherwise nothing is written, and the call still reports
					// success.
					if (ocorrenciasEtapas.isEmpty()) {
						// coloca uma ocorrencia de abertura se ela não tiver criado uma ocorrencia de
						// aceite
						ProcessoOcorrenciaModel ocorrencia = new ProcessoOcorrenciaModel();
						// The new code is one past the highest existing code for the process, e.g.
						// 3 becomes 4.
						ocorrencia.setCodigo(
								processoDao.buscarUltimoCodigoOcorrenciaPorIdProcesso(idProcesso).intValue() + 1);
						ocorrencia.setDescricao("Abertura do processo");
						ocorrencia.setProcesso(processo);
						ocorrencia.setEtapaProcessoOrigem(processo.getEtapaProcesso());
						ocorrencia.setEtapaProcesso(processo.getEtapaProcesso());
						ocorrencia.setSigilo(false);
						ocorrencia.setOcorrenciaInterna(false);
						ocorrencia.setDataOcorrencia(new Timestamp(System.currentTimeMillis()));
						ocorrencia.setSituacao(SituacaoProcesso.AGUARDANDO);
						// The acceptance reuses dataAtual, while dataOcorrencia takes a fresh
						// clock reading.
						ocorrencia.setDataAceiteEletronico(new Timestamp(dataAtual));
						ocorrencia.setVigente(true);
						ocorrencia.setOcorrenciaExtra(false);
						processoDao.gravar(ocorrencia);
					}
				}

				// confirma a transacao
				conexao.commitTransaction();

				esMensagens.adicionarNovoSucesso("Aceite realizado com sucesso!");
				return esMensagens;
			} catch (Exception e) {
				// rollback da transacao
				conexao.rollbackTransaction();
				e.printStackTrace();
				esMensagens.adicionarNovoErro(e);
				return esMensagens;
			}
		}
	}

	public EsMensagens rejeitar(UUID idProcesso) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			// recuperando o processo
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			// verificando se o processo exite
			if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}

			// setando dados do processo como rejeitado
			processo.setAceiteEletronico(false);

			// inicia a transacao
			conexao.beginTransaction();

			try {
				// rejeitando o processo
				processo = processoDao.gravar(processo);

				// confirma a transacao
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoInsercao();
			} catch (Exception e) {
				// rollback da transacao
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}

		return esMensagens;
	}

	/**
	 * Resolves the client for the flow-type tables and delegates to the overload with the same
	 * name.
	 */
	public List<OpcaoParaSelect> buscarSituacoes(UUID idEtapaProcesso) {
		UUID idClienteTipoFluxo = new ComumControlador()
				.idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
		return buscarSituacoes(idEtapaProcesso, idClienteTipoFluxo);
	}

	public List<OpcaoParaSelect> buscarSituacoesVoltarSituacao(UUID idEtapaProcesso) {
		UUID idClienteTipoFluxo = new ComumControlador()
				.idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
		return buscarSituacoesVoltarSituacao(idEtapaProcesso, idClienteTipoFluxo);
	}

	/**
	 * Stepping back offers only AGUARDANDO and ENCAMINHADO, and only to the client that owns the
	 * flow. Cross-entity flows are not considered here.
	 */
	private List<OpcaoParaSelect> buscarSituacoesVoltarSituacao(UUID idEtapaProcesso, UUID idClienteTipoFluxo) {
		EtapaProcessoModel etapaAtual;
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			etapaAtual = new TipoFluxoProcessoDAO(conexao)
					.buscarEtapaProcessoPorIdEtapaProcesso(idEtapaProcesso);
		}

		List<OpcaoParaSelect> retorno = new ArrayList<>();
		if (etapaAtual != null && etapaAtual.getTipoFluxoProcesso().getIdCliente().equals(idClienteTipoFluxo)) {
			retorno.add(new OpcaoParaSelect(SituacaoProcesso.AGUARDANDO.name(), SituacaoProcesso.AGUARDANDO.getDescricao()));
			retorno.add(new OpcaoParaSelect(SituacaoProcesso.ENCAMINHADO.name(), SituacaoProcesso.ENCAMINHADO.getDescricao()));
		}

		return retorno;
	}

	/**
	 * The options keep a fixed order: AGUARDANDO, CANCELADO, CONCLUIDO, ENCAMINHADO, SUSPENSO. The
	 * list is empty when the stage does not exist or the client has no access to it.
	 */
	public List<OpcaoParaSelect> buscarSituacoes(UUID idEtapaProcesso, UUID idClienteTipoFluxo) {
		List<OpcaoParaSelect> retorno = new ArrayList<>();
		boolean tramitaEntreEntidades = false;
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			EtapaProcessoModel etapaAtual = new TipoFluxoProcessoDAO(conexao)
					.buscarEtapaProcessoPorIdEtapaProcesso(idEtapaProcesso);
			if (etapaAtual == null) {
				return retorno;
			}

			tramitaEntreEntidades = new TipoFluxoProcessoDAO(conexao).tipoFluxoTramitaEntreEntidadesEContemCliente(
					etapaAtual.getTipoFluxoProcesso().getIdTipoFluxoProcesso(),
					idClienteTipoFluxo);
			// A stage open to all places is treated like a flow that crosses entities.
			tramitaEntreEntidades = tramitaEntreEntidades || etapaAtual.getTodosLocais().equals(SimNao.S);

			if (etapaAtual.getTipoFluxoProcesso().getIdCliente().equals(idClienteTipoFluxo) || tramitaEntreEntidades) {
				retorno.add(new OpcaoParaSelect(SituacaoProcesso.AGUARDANDO.name(), SituacaoProcesso.AGUARDANDO.getDescricao()));
				// getIndefirir gates both CANCELADO and SUSPENSO.
				if (SimNao.S.equals(etapaAtual.getIndefirir())) {
					retorno.add(new OpcaoParaSelect(SituacaoProcesso.CANCELADO.name(), SituacaoProcesso.CANCELADO.getDescricao()));
				}
				if (SimNao.S.equals(etapaAtual.getConcluir())) {
					retorno.add(new OpcaoParaSelect(SituacaoProcesso.CONCLUIDO.name(), SituacaoProcesso.CONCLUIDO.getDescricao()));
				}
				retorno.add(new OpcaoParaSelect(SituacaoProcesso.ENCAMINHADO.name(), SituacaoProcesso.ENCAMINHADO.getDescricao()));
				if (SimNao.S.equals(etapaAtual.getIndefirir())) {
					retorno.add(new OpcaoParaSelect(SituacaoProcesso.SUSPENSO.name(), SituacaoProcesso.SUSPENSO.getDescricao()));
				}
			}
		}

		return retorno;
	}
}
