/*
 * Runs the process (processo) workflow for one session. It lists and searches processes under
 * visibility rules and loads a process with its stages, occurrences and attachments. It records
 * new or edited occurrences (tramitações) with their attachments, signatures and e-mails, and it
 * accepts, rejects, reopens or deletes them. Most public methods resolve per-table client ids
 * through ComumControlador, then open a Conexao as either the session user or
 * UsuariosHardcode.USUARIO_WS_INTEGRACAO when an explicit idCliente is given, and many report
 * their outcome through EsMensagens rather than exceptions. Writes run between beginTransaction
 * and commitTransaction or rollbackTransaction on one connection, and helpers such as gravarAnexos
 * and processarAssinatura take the caller's Conexao so their writes join that transaction. The
 * only instance state is the session object.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.PessoaContabilidadeWebControlador;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaAnexoQualificadaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfAssinaturaGuard;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.DuracaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaScpVO;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaUsuarioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.abertura.ExtensaoDeAnexo;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AssinaturaAnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico.ArquivoPublicoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.comum.MontarDocumento;
import br.com.seltebex.tramitacaoprocesso.controller.processo.comum.MontarDocumentoAbertura;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.ProcessoAgrupadoTipoFluxoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoAgrupadoVO;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeDAO;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.VerificaIntegracaoContabilidadeWeb;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.OperadorModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoEntidadeModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.QuemVisualizaProcessoSigiloso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.utils.ordenacao.Ordenador;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jakarta.servlet.http.HttpServletRequest;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Spring component for the process actions. Every public method resolves the client id from
 * sessaoJwt and answers "Processo não encontrado." when the record belongs to another client, so
 * ids from other clients reveal nothing.
 * <p>
 * Updates process occurrences together with their attachments, requester data and notification
 * e-mail.
 * <p>
 * Each public method opens its own Conexao and closes it through try-with-resources, as either the
 * integration user or the session user.
 */
@Component
public class ProcessoControlador {
	/**
	 * Bytes per mebibyte (1024 × 1024). validarAnexos divides an attachment's encoded length by it
	 * in long arithmetic, so 7.9 MiB of text counts as 7.
	 */
	private static final long MEGABYTE = 1048576L;
	/**
	 * Attachment limit in mebibytes that validarAnexos uses when the client's ParametroModel is
	 * missing or has no tamanhoMaximoArquivo. It is then raised by 35% for base64 and rounded up,
	 * so 5 becomes ceil(6.75) = 7.
	 */
	private static final int TAMANHO_PADRAO_ARQUIVO = 5;
	/**
	 * Process client id for which gravar and atualizar send no notification e-mails, even when an
	 * e-mail configuration exists. It is compared with idClienteProcesso, not with the parameter
	 * client.
	 */
	private static final String ID_MUNICIPIO_TOLEDO = "c12e0cd4-a433-4c0d-b2bf-655a931b2f06";
	/**
	 * Attachment description that criarNovoAnexo matches exactly to force paginado to false,
	 * whatever the form asked for. Any other description keeps the form's paginar flag.
	 */
	private static final String DESCRICAO_REFERENCIA = "Documento contendo anexo de processos vinculados";

	/**
	 * Session of the calling user. It supplies the user id and CPF, the per-table client ids and
	 * the login for each Conexao opened here. It is the only instance field, so the controller
	 * carries no other per-request data.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;

	/**
	 * Spring injects the session, and each method builds new helper controllers and DAOs from it
	 * on every call.
	 */
	public ProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}


	/**
	 * Convenience overload that wraps the two flags in an otherwise empty ProcessoVO. The general
	 * listing therefore sees no codigo or exercicio, no locals and no client filter, and its
	 * single-result search is skipped.
	 */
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
		// Supervisors and fiscais skip every other check, as the two administrator roles do. The
		// role is read from the request, independent of usuarioLogado.
		boolean supervisorOuFiscal = usuarioLogado != null && (SimNao.S.equals(usuarioLogado.getSupervisor()) || SimNao.S.equals(usuarioLogado.getFiscal()));

		NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario) && !NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario) && !supervisorOuFiscal) {
			try (Conexao conexao = new Conexao(this.sessaoJwt)) {
				ProcessoDAO processoDAO = new ProcessoDAO(conexao);
				List<LocalTramitacaoPessoaModel> localTramitacaoPessoas = new ArrayList<>();
				LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);

				// Opens a connection of its own per call, so handleSingleResultSearch, which calls
				// this in a loop, opens one connection per candidate process.
				ProcessoOcorrenciaModel ocorrenciaVigente = processoDAO.buscarOcorrenciaVigentePorIdProcesso(processo.getIdProcesso());

				// Members of the local holding the current occurrence are added first and members
				// of the requesting local after them. A person in both locals is therefore matched
				// by the current-local entry.
				if (ocorrenciaVigente != null && ocorrenciaVigente.getLocalTramitacao() != null) {
					localTramitacaoPessoas = localTramitacaoDAO.listarLocalTramitacaoPessoaPorIdLocalTramitacao(ocorrenciaVigente.getLocalTramitacao().getIdLocalTramitacao());
				}

				//Também valida as pessoas do local requisição
				if (processo.getLocalRequisicao() != null) {
					localTramitacaoPessoas.addAll(localTramitacaoDAO.listarLocalTramitacaoPessoaPorIdLocalTramitacao(processo.getLocalRequisicao().getIdLocalTramitacao()));
				}

				// Matches by pessoa codigo, and the first match becomes pessoaLocalCorrespondente.
				// The RESPONSAVEL rule below reads that entry's tramitação type.
				Optional<LocalTramitacaoPessoaModel> optionalPessoaLocal = localTramitacaoPessoas.stream().filter(p -> p.getPessoa().getCodigo().equals(usuarioLogado.getCodigo())).findFirst();

				// The creator is compared by the session's user id, not by the person passed in.
				boolean ehUsuarioCriador = Objects.equals(processo.getIdUsuarioCriador(), this.sessaoJwt.getIdUsuario());
				boolean usuarioPertenceAoLocalTramitacao = optionalPessoaLocal.isPresent();
				LocalTramitacaoPessoaModel pessoaLocalCorrespondente = optionalPessoaLocal.orElse(null);

				if (SimNao.S.equals(processo.getTipoProcesso().getSigiloso())) {
					if (processo.getTipoProcesso().getQuemVisualizaProcessoSigiloso().equals(QuemVisualizaProcessoSigiloso.TODOS_LOCAL)) {
						return usuarioPertenceAoLocalTramitacao;
					} else if (processo.getTipoProcesso().getQuemVisualizaProcessoSigiloso().equals(QuemVisualizaProcessoSigiloso.RESPONSAVEL)) {
						return pessoaLocalCorrespondente != null && pessoaLocalCorrespondente.getTipo().getIdTipoPessoaTramitacao() == 1;
					}
				}

				// A general search widens access: a person related to the process (by codigo) or
				// one of its requesters (by CPF/CNPJ) also sees it, in addition to the creator and
				// local members.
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

				// Outside a general search only local membership or authorship counts. For
				// example, a requester who is neither gets false.
				return usuarioPertenceAoLocalTramitacao || ehUsuarioCriador;
			}
		}

		// Reached by both administrator roles and by supervisors or fiscais.
		return true;
	}

	/**
	 * Maps the grid's field names to query aliases and resolves role and person. It forces the CPF
	 * filter for citizen accounts and checks a codigo/exercicio lookup separately so it can report
	 * not found or no permission. It then runs the paged query and turns the page into listing
	 * rows. Messages from the single lookup are kept alongside the page rows; they do not replace
	 * them.
	 */
	public ProcessoFormularioListagem listarProcessosTramitacao(ProcessoVO processoRequest, boolean ehPesquisaGeral, Integer skip, Integer take, String orderBy, String filter, HttpServletRequest request) {
		ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		// Client id of the PROCESSO table. It scopes the codigo/exercicio lookup and drops rows
		// whose occurrences all sit in another client's locals.
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
		orderBy = replaceOrderByFields(orderBy);
		filter = replaceFilterFields(filter);

		// A missing page size falls back to the system's default row count.
		if (take == null) {
			take = VariavelSistema.LINHAS_DA_TABELAS;
		}

		NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		boolean ehAdministradorEqp = false;
		if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
			ehAdministradorEqp = true;
		}

		// ADMINISTRADOR_SELTEBEX users are not looked up as a person, so pessoa stays null for
		// them.
		PessoaVO pessoa = null;
		if (!ehAdministradorEqp) {
			pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(),null);
		}

		// Citizen accounts are restricted by writing the session CPF into the request filter
		// below.
		boolean usuarioCidadao = new ContaControlador().verificaSeUsuarioCidadao(this.sessaoJwt.getIdUsuario());

		try (final Conexao conexao = new Conexao(this.sessaoJwt)) {
			final ProcessoDAO processoDao = new ProcessoDAO(conexao);

			if (usuarioCidadao) {
				// Overwrites any CPF/CNPJ the caller sent, so a citizen's filter carries the
				// session CPF whatever was sent.
				processoRequest.setCpfCnpj(this.sessaoJwt.getCpf());
			}
			handleSingleResultSearch(processoRequest, idClienteProcesso, processoDao, listagem, ehPesquisaGeral, request);

			// Runs on its own connections; the connection opened above serves only the
			// single-result lookup.
			Pagina<ProcessoModel> paginaProcessos = listagemProcessosPorPessoa(processoRequest, ehPesquisaGeral, skip, take, orderBy, filter, request);

			handleMultipleResultSearch(paginaProcessos, listagem, pessoa, idClienteProcesso);
			// Set again here so the total is filled even when the page had no rows and
			// handleMultipleResultSearch skipped setting it.
			listagem.setTotalCount(paginaProcessos.getQuantidadeTotal());

			return listagem;
		}
	}

	/**
	 * Converts a zero-based row offset into a one-based page number. Skip 40 with take 20 gives 40
	 * / 20 + 1 = 3, and a partial offset rounds down (skip 50, take 20 also gives 3). A null, zero
	 * or negative skip or take gives page 1.
	 */
	public Integer calculateCurrentPageNumber(Integer skip, Integer take) {
		if (skip != null && skip > 0 && take != null && take > 0) {
			return skip / take + 1;
		}
		return 1;
	}

	/**
	 * Rewrites grid field names into the query's qualified names; for example, "codigo = 5"
	 * becomes "processo.codigo = 5". replaceAll treats each name as a regular expression and
	 * replaces every occurrence, so a string must pass through here only once: a second pass turns
	 * "processo.codigo" into "processo.processo.codigo". Unlike the order-by mapping,
	 * nivelUrgencia is left unchanged.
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

	/**
	 * Same mapping as replaceFilterFields, plus nivelUrgencia to ocorrencia.nivelUrgencia. For
	 * example, "dataUltimaTramitacao desc" becomes "ocorrencia.dataCriacao desc". It likewise must
	 * be applied only once per string.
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

	/**
	 * Builds the paged query filter from the request and from who is asking. The PROCESSO client
	 * id scopes the rows, while the fiscal visibility rule comes from the PARAMETRO client's
	 * settings. The DAO receives the person code, CPF/CNPJ, supervisor and fiscal flags, role and
	 * session user id, and applies the visibility itself.
	 */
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

			// Without a parameter row the fiscal visibility rule stays off.
			boolean regraVisualizacaoFiscal = false;
			if (parametro != null) {
				regraVisualizacaoFiscal = parametro.getRegraVisualicaoFiscal();
			}

			List<UUID> idsProcessosTramiteEntidade = null;
			UUID idClienteTramiteEntidades = processoRequest.getIdClienteTramiteEntidades();

			// When the caller selects another client to see the processes shared with it, those
			// process ids are resolved first and passed as an extra restriction. Otherwise the
			// list is passed as null.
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
	 * Resolves a client's display name: it maps the client id to its SCA code, fetches the client
	 * record as JSON and reads the "nome" member. Returns null when the record comes back null or
	 * empty. It is used only to enrich the no-permission message.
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
	 * Runs only when both codigo and exercicio are given. It gathers the id of that process in the
	 * current client and, when another client is selected, the ids of that client's shared
	 * processes with the same number; an empty result reports not found. Each candidate is then
	 * checked with validaSeOUsuarioPodeVisualizarOProcesso, and every refused one adds an error.
	 * Nothing is added to the listing data here.
	 */
	private void handleSingleResultSearch(ProcessoVO processoRequest, final UUID idClienteProcesso, final ProcessoDAO processoDao, ProcessoFormularioListagem listagem, boolean ehPesquisaGeral, HttpServletRequest request) {
		if (processoRequest.getCodigo() != null && processoRequest.getExercicio() != null) {
			// A set, so an id returned by both lookups is checked only once.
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

			// The person is looked up once and shared by every visibility check below.
			PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
			idsTodosProcesos.forEach(p -> {
				ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(p);

				if (!new ProcessoControlador(sessaoJwt).validaSeOUsuarioPodeVisualizarOProcesso(processo, pessoa, ehPesquisaGeral, request)) {
					String nomeEntidade = this.obterDadosDoCliente(processo.getIdCliente());

					// Without a resolvable entity name the message stays generic ("Operador sem
					// permissão de acesso ao processo."). With one, it names the process number,
					// exercício and entity.
					String mensagemDetalhe = (nomeEntidade != null ? " nº: " + processo.getCodigo().toString() + " de " + processo.getExercicio().toString() + " da entidade " + nomeEntidade : "");

					listagem.getEsMensagens().adicionarNovoErro("Operador sem permissão de acesso ao processo" + mensagemDetalhe + ".");
				}
			});
		}
	}

	/**
	 * Keeps the page rows that have an occurrence in this client's locals and maps each one to a
	 * listing row. Filtering happens after paging, so a page can hold fewer rows than take while
	 * totalCount still reports the DAO's count.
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
	 * Keeps a process when at least one occurrence has a non-deleted local that is either absent
	 * or owned by idCliente. A process whose occurrences all sit in other clients' locals or in
	 * deleted locals is dropped, and so is one with no occurrences.
	 */
	boolean apenasSeOcorrenciaVigenteForDaEntidadeLogada(ProcessoModel processo, final UUID idCliente) {
		return processo.getOcorrencias().stream()
			.anyMatch(ocorrencia -> !ocorrencia.localExcluido() &&
				(ocorrencia.getLocalTramitacao() == null || Objects.equals(ocorrencia.getLocalTramitacao().getIdCliente(), idCliente)));
	}

    /**
     * Builds one listing row on a connection of its own, so a page of N rows opens N connections.
     * The row carries the current occurrence, the principal requester and the name of the current
     * occurrence's author.
     */
    private ProcessoListagemVO createProcessoListagemVO(ProcessoModel processo, PessoaVO pessoaLogada)  {
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoOcorrenciaModel ocorrenciaAtual = new ProcessoDAO(conexao).buscarOcorrenciaVigentePorIdProcesso(processo.getIdProcesso());
            ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
            
            Boolean possuiPendencia = false;
            PessoaScpModel pessoaScp = new PessoaScpModel();
            // The author name and pendência are computed only for processes that have a current
            // stage and a current occurrence with an author.
            if (processo.getEtapaProcesso() != null && ocorrenciaAtual != null && ocorrenciaAtual.getAutor() != null) {
                PessoaScpModel autorOcorrencia = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrenciaAtual.getAutor().getCodigo(), null);
            	
            	// A null logged person is compared as null. ADMINISTRADOR_SELTEBEX users, who have
            	// no person here, therefore never get a pendência.
            	if (autorOcorrencia != null) {
            		pessoaScp.setNome(autorOcorrencia.getNome());
	            	//marca pendência quando o autor da ocorrência vigente é a pessoa logada
	            	if (autorOcorrencia.getCodPessoa().equals(pessoaLogada != null ? pessoaLogada.getCodigo() : null))
	            		possuiPendencia = true;
            	}
            }
            
            // For ANONIMO process types the requester name shown is replaced by the type's
            // description. Only the loaded model is changed; this method does not save it.
            if (requerentePrincipal != null && TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())) {        	
                requerentePrincipal.setNome(TipoCaracteristica.ANONIMO.getDescricao());
            }
            ProcessoListagemVO processoListagem = new ProcessoListagemVO(processo, requerentePrincipal, pessoaScp, ocorrenciaAtual);
    
            processoListagem.setPendencia(possuiPendencia);
            
            // Without a current occurrence the row has no last tramitação date and no urgency.
            if (ocorrenciaAtual != null) {
                processoListagem.setDataUltimaTramitacao(ocorrenciaAtual.getDataCriacao());
                
                if (ocorrenciaAtual.getNivelUrgencia() != null)
                	processoListagem.setNivelUrgencia(ocorrenciaAtual.getNivelUrgencia().getDescricao());
            }
            
            return processoListagem;
        }
    }
    

    /**
     * An explicit list of locals wins over the single idLocalTramitacao. With neither, the filter
     * gets an empty list, never null.
     */
    private List<UUID> getIdsLocalTramitacao(ProcessoVO processoRequest) {
    	List<UUID> idsLocalTramitacao = new ArrayList<>();
    	if (processoRequest.getLocais() != null)
    		idsLocalTramitacao = processoRequest.getLocais();
    	else if (processoRequest.getIdLocalTramitacao() != null)
    		idsLocalTramitacao.add(processoRequest.getIdLocalTramitacao());
    	return idsLocalTramitacao;
    }
    
    /**
     * Entry point for opening a process screen. It loads the process through buscar and records an
     * EXIBICAO log only when buscar reported no error. It then fills the creator's person code on
     * the form.
     */
    public ProcessoFormulario carregarTelaInserindoLogAcesso(
    		UUID idProcesso, 
    		Integer codigo, 
    		Integer exercicio,
    		String cpfCnpj,
    		String email,
    		UUID idCliente,
    		HttpServletRequest request,
    		Boolean acessoExterno) {
    	ProcessoFormulario formulario = new ProcessoFormulario();
    	
    	formulario = buscar(idProcesso, codigo, exercicio, cpfCnpj, email, idCliente, request, acessoExterno);
    	
    	//insere log de exibicao do processo apenas se não houver erros
    	if (!formulario.getEsMensagens().contemErro()) {
    		new LogControlador(sessaoJwt).inserirLogProcesso(idProcesso, LogProcessoAcoes.EXIBICAO);
    	}
    	
    	//Preenche o código da pessoa usuário criador
    	new PessoaUsuarioControlador(sessaoJwt).adicionarCodigoPessoaUsuarioCriador(formulario, idCliente);    	
    	return formulario;
    }
    
    /**
     * Loads the full process view. With idCliente null it runs as the session user, with role and
     * person taken from the session. With idCliente set it runs as the integration user, and role,
     * person and user id stay null, so the sigilo checks see no logged person. The process is
     * found by id, or by codigo and exercicio narrowed by client, user, CPF/CNPJ and e-mail. Each
     * guard returns a form holding only its message.
     */
    public ProcessoFormulario buscar(
    		UUID idProcesso, 
    		Integer codigo, 
    		Integer exercicio,
    		String cpfCnpj,
    		String email,
    		UUID idCliente, 
    		HttpServletRequest request,
    		Boolean acessoExterno) { 
        ProcessoFormulario formulario = new ProcessoFormulario();
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteProcesso = null;
        UUID idClienteParametro = null;
        UUID idUsuario = null;
        NivelDeAutoridadePapel papelUsuario = null;
        PessoaVO pessoa = null;
        UsuarioLogado usuarioConexao;
        if (idCliente == null) {
        	usuarioConexao = sessaoJwt;
	        idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,TabelasCompartilhadas.PROCESSO);
	        idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt,TabelasCompartilhadas.PARAMETRO);
	        idUsuario = sessaoJwt.getIdUsuario();
	        papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
	        pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
        } else {
        	usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        	idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO); 
        	idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }        
        try (Conexao conexao = new Conexao(usuarioConexao)) {
        	ProcessoDAO processoDAO = new ProcessoDAO(conexao);
        	ParametroDAO parametroDAO = new ParametroDAO(conexao);
            ProcessoModel processo = new ProcessoModel();
        	
            if (idProcesso != null) {
	        	processo = processoDAO.buscarProcessoPorIdProcesso(idProcesso);
            } else {        
                processo = new ProcessoDAO(conexao).buscarProcessoPorCodigoEExercicio(
                		codigo, 
                		exercicio,
                		idClienteProcesso,
                		idUsuario,
                		cpfCnpj,
                		email);
            }
            
            //Caso o processo não seja encontrado
            if( processo == null) {
            	esMensagens.adicionarNovoErro("Processo não encontrado.");
            	formulario.setEsMensagens(esMensagens);
            	return formulario;
            }
            
            //Validação: caso o processo não seja tramitado entre diferentes entidades e o cliente logado não seja o mesmo do processo
            if(processo.getTramitaEntreEntidades() != null && !processo.getTramitaEntreEntidades() && !processo.getIdCliente().equals(idClienteProcesso)) {
            	esMensagens.adicionarNovoErro("Processo não encontrado.");
            	formulario.setEsMensagens(esMensagens);
            	return formulario;
            }
            
            //Validação: o processo ainda está aguardando para ser liberado
            if(SituacaoProcesso.AGUARDANDO_LIBERACAO.equals(processo.getSituacao())) {
                 esMensagens.adicionarNovoErro("O processo ainda está aguardando para ser liberado. Tente novamente mais tarde.");
                 formulario.setEsMensagens(esMensagens);
                 return formulario;
            }
            
            List<ProcessoRequerenteModel> requerentesProcesso = processo.getRequerentes();
            // The principal requester is the one flagged S. A process without one gives null,
            // which leaves the requester-sigilo check below unused.
            ProcessoRequerenteModel requerentePrincipalTeste = requerentesProcesso.stream().filter(r -> r.getPrincipal() == SimNao.S).findFirst().orElse(null);
            
            br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO retorno = new br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO(processo, requerentePrincipalTeste, null);      
            
            List<ProcessoOcorrenciaModel> ocorrenciasProcesso = processo.getOcorrencias();
            
            // The current occurrence is taken from the loaded model. codigoUltimaOcorrencia is the
            // highest code, or 0 without occurrences; the client sends it back so gravar can
            // detect that someone else moved the process in the meantime.
            ProcessoOcorrenciaModel ocorrencia = ocorrenciasProcesso.stream().filter(ProcessoOcorrenciaModel::getVigente).findFirst().orElse(null);
            Integer codigoUltimaOcorrencia = ocorrenciasProcesso.stream().map(ProcessoOcorrenciaModel::getCodigo).max(Integer::compareTo).orElse(0);
       
            if(ocorrencia != null && ocorrencia.getNivelUrgencia() != null) {
                retorno.setNivelUrgencia(ocorrencia.getNivelUrgencia());
            }            
          
            retorno.setOcorrenciaExtraVigente(ocorrencia != null && ocorrencia.getOcorrenciaExtra());            
            
            retorno.setCodUltimaOcorrencia(codigoUltimaOcorrencia);

            // Requester data is hidden only when the principal requester asked for sigilo and
            // validaSigiloDadosRequerente refuses this viewer. The same flag later makes the first
            // stage show "Solicitado sigilo" as its sender.
            Boolean podeVisualizarDadosRequerente = true;
            if( requerentePrincipalTeste != null &&
            		requerentePrincipalTeste.getSigilo()) {
            	
                podeVisualizarDadosRequerente = validaSigiloDadosRequerente(ocorrenciasProcesso, ocorrencia, requerentePrincipalTeste.getCpfCnpj(), pessoa, papelUsuario);
                if(!podeVisualizarDadosRequerente) {
	                retorno.setSigiloRequerente(Boolean.TRUE);
	                esMensagens.adicionarNovoAviso("Solicitado sigilo do requerente");
                }else {
	                retorno.setSigiloRequerente(Boolean.FALSE);	   
                }
            }
            
            // Tells the screen only whether a signing decree exists for the process's client;
            // validarAnexos requires one for signing with login.
            ArtigoDecretoAssinaturaModel decretoVigente = new ArtigoDecretoAssinaturaDAO(conexao).buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
            retorno.setArtigoDecretoVigente(decretoVigente != null);
            
            verificaApensamentoProcesso(processo, retorno, idClienteProcesso, processoDAO, esMensagens);
            // Business time already spent, counted by DuracaoControlador and formatted like
            // "26h10".
            String tempoPercorrido = carregarTempoPercorridoProcesso(ocorrenciasProcesso, idProcesso, idClienteParametro);
            retorno.setTempoProcesso(tempoPercorrido);
            
            // Forecast end date is the creation date plus the sum of every stage's maximum time,
            // passed to TreatDate.adicionaDiasToDate. For example, stages of 5, 3 and 4 add 12,
            // whatever stage the process is in.
            int tempoMaximoEtapas = processo.getTipoProcesso().getEtapas().stream().mapToInt(e -> e.getTempoMaximo()).sum();            
            Timestamp dataFinalPrevisao = new Timestamp(TreatDate.adicionaDiasToDate(processo.getDataCriacao(), tempoMaximoEtapas).getTime());
            retorno.setDataFinal(dataFinalPrevisao);
            
            ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);
            
            // Partial secrecy is applied only when the client's parameters allow it. idCliente is
            // passed through so external viewers resolve names and attachments for that client.
            List<EtapaProcessoVO> etapasVo = carregarEtapasProcesso(ocorrenciasProcesso, ocorrencia, processo, requerentePrincipalTeste, processoDAO,
                    											    idCliente, parametro.getPermiteSigiloParcial(), pessoa, papelUsuario, podeVisualizarDadosRequerente, esMensagens, acessoExterno);
            // Removing the principal leaves only the additional requesters; a null principal
            // removes nothing.
            List<ProcessoRequerenteModel> requerentesAdicionaisProcesso = requerentesProcesso;
            requerentesAdicionaisProcesso.remove(requerentePrincipalTeste);
            List<RequerenteVO> requerentesAdicionaisVO = carregarRequerentesAdicionais(requerentesAdicionaisProcesso);
            
            // Counts distinct phase names across the stages; for example, stages in phases A, A
            // and B give 2.
            Set<String> fases = processo.getTipoProcesso().getEtapas().stream().map(EtapaProcessoModel::getFase).collect(Collectors.toSet());
            retorno.setTotalFases(fases.size());
            retorno.setAceiteEletronicoObrigatorio(parametro.getAceiteEletronico());
            retorno.setPermiteSigiloParcial(parametro.getPermiteSigiloParcial());
            
            //Quando há local de requisição, o nome do requerente passa a ser o nome do local
            if(processo.getLocalRequisicao() != null) {
                LocalTramitacaoModel local = processo.getLocalRequisicao();
                retorno.setNomeRequerente(local.getNome());
            }
            
            formulario.setEtapas(etapasVo);
            formulario.setRequerentesAdicionais(requerentesAdicionaisVO);
            formulario.setRetorno(retorno);
            formulario.setEsMensagens(esMensagens);
            
            // For anonymous types, hides the creator, updater and sender names of the first
            // stage's first shown occurrence. Occurrences are listed newest first, so this is that
            // stage's newest visible occurrence.
            if(formulario.getRetorno().getTipoCaracteristica().equals("ANONIMO") && !formulario.getEtapas().isEmpty() && !formulario.getEtapas().get(0).getOcorrencias().isEmpty()) {
            	formulario.getEtapas().get(0).getOcorrencias().get(0).setNomeUsuarioCriador("Anônimo");
            	formulario.getEtapas().get(0).getOcorrencias().get(0).setNomeUsuarioAtualizador("Anônimo");
                formulario.getEtapas().get(0).setNomeDe("Anônimo");
                
            }
            
            // Role and supervisor flag reach the screen only on session calls; integration calls
            // leave them unset.
            if (papelUsuario != null) {
                formulario.setNivelDeAutoridadePapel(papelUsuario);
            }
            
            if(pessoa != null && pessoa.getSupervisor() != null) {
            	formulario.setSupervisor(SimNao.S.equals(pessoa.getSupervisor()));
            }
        }
        
        return formulario;
    }

    /**
     * Lists processes through the DAO with a null argument, as the session user. This method
     * applies no client or visibility check.
     */
    public List<ProcessoModel> listarProcessos() {
		List<ProcessoModel> processos = new ArrayList<>();
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			processos = processoDao.listarProcessos(null);
		}
		return processos;
	}

	/**
     * O presente método verifica se este processo é apensado à um processo principal.
     * Caso seja o mesmo, é montada uma mensagem pro usuário e setado o
     * número do processo principal no retorno. 
     * 
     * Também verifica se este processo possui processos apensados.
     * Caso possua, o retorno é marcado como processo principal.
     */
    private void verificaApensamentoProcesso(ProcessoModel processo, br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO retorno, UUID idClienteProcesso, ProcessoDAO processoDAO,  EsMensagens esMensagens) {
        if(processo.getIdProcessoPrincipal() != null) {
            ProcessoModel processoPrincipal = processoDAO.buscarProcessoPorIdProcesso(processo.getIdProcessoPrincipal());
            retorno.setDadosProcessoPrincipal(processoPrincipal.getCodigo()+"/"+processoPrincipal.getExercicio());
            esMensagens.adicionarNovoAviso("Processo apensado ao processo número "+processoPrincipal.getCodigo()+"/"+processoPrincipal.getExercicio()+".");
        }
        
        // Any apensado process found within idClienteProcesso marks this process as principal and
        // exposes its own id as the principal id.
        List<ProcessoModel> apensamentos = processoDAO.listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(idClienteProcesso, processo.getIdProcesso());
        if(apensamentos != null && apensamentos.size() > 0) {
            retorno.setPrincipal(SimNao.S);
            retorno.setIdProcessoPrincipal(processo.getIdProcesso());
        }
    }
    
    /**
     * Adds up business time per occurrence, from its creation to the creation of the occurrence
     * with the next code, or to now for the last one. AGUARDANDO occurrences add nothing. Example:
     * codes 1 (ENCAMINHADO) and 2 (AGUARDANDO) with 90 counted minutes between them give "01h30".
     */
    private String carregarTempoPercorridoProcesso(List<ProcessoOcorrenciaModel> ocorrencias, UUID idProcesso, UUID idClienteParametro) {
        DuracaoControlador duracao = new DuracaoControlador();
        // Sorted by code; the map below is keyed by code and keeps the first of any duplicate
        // codes.
        ocorrencias = Ordenador.ordenarAsc(ocorrencias, "codigo");
        Map<Integer, ProcessoOcorrenciaModel> ocorrenciaMap = ocorrencias.stream()
                .collect(Collectors.toMap(ProcessoOcorrenciaModel::getCodigo, Function.identity(), (existente, substituta) -> existente));
        LocalDateTime dataHoraHoje = LocalDateTime.now();
        long minutosPercorridos = 0;
        
        for (ProcessoOcorrenciaModel o : ocorrencias) {
            if (!o.getSituacao().equals(SituacaoProcesso.AGUARDANDO)) {
                // The next occurrence is looked up by code + 1, so a gap in the codes makes that
                // span run until now.
                ProcessoOcorrenciaModel proximaOcorrencia = ocorrenciaMap.get(o.getCodigo() + 1);

                LocalDateTime dataHoraCriacaoOcorrenciaAtual = o.getDataCriacao().toLocalDateTime();
                if (proximaOcorrencia != null) {
                    LocalDateTime dataHoraCriacaoOcorrenciaProxima = proximaOcorrencia.getDataCriacao().toLocalDateTime();
                    Duration duracaoPercorrida = duracao.getHorasMinutosPercorridosDiasUteis(dataHoraCriacaoOcorrenciaAtual, dataHoraCriacaoOcorrenciaProxima,  idClienteParametro);
                    minutosPercorridos += duracaoPercorrida.toMinutes();
                } else {
                	Duration duracaoPercorrida = duracao.getHorasMinutosPercorridosDiasUteis(dataHoraCriacaoOcorrenciaAtual, dataHoraHoje,  idClienteParametro);
                    minutosPercorridos += duracaoPercorrida.toMinutes();
                }
            }
        }
        
        Duration duracaoPercorrida = Duration.ofMinutes(minutosPercorridos);
        // Hours are not wrapped at 24, so 1570 minutes become "26h10"; toMinutesPart gives the
        // 0–59 remainder.
        String tempoPercorridoFormatado = String.format("%02dh%02d", duracaoPercorrida.toHours(), duracaoPercorrida.toMinutesPart());
        return tempoPercorridoFormatado;
    }
    
    /**
     * Resolves the entity name for a stage's local. An SCA id of "0" or an empty client record
     * gives "", otherwise the JSON member "nome" is returned. Unlike obterDadosDoCliente, it
     * returns an empty string rather than null.
     */
    private String nomeEntidadeDoLocalTramitacao(UUID idCliente) {
    	
		String nomeEntidade = null;
		//Extrai a id do cliente
		String idNoSca = new ContaControlador().buscarIdClienteNoScaPorIdCliente(idCliente);
		
		//Caso o id no SCA seja "0", retorna string vazia
		if(idNoSca.equals("0")) return "";
		
		//Recupera o cliente através da id
		String cliente = new ContaControlador().obterCliente(idNoSca, null);
		
		//Transforma a string em um JSON
		if(cliente != null && !cliente.isEmpty()) {
			JsonObject jsonCliente = new Gson().fromJson(cliente, JsonObject.class);
		
			//Extrai o nome da entidade do parâmetro nome
			nomeEntidade = jsonCliente.get("nome").getAsString();
			return nomeEntidade;		
		}	
		return "";
	}

	/**
	 * Builds one EtapaProcessoVO per stage of the process type in sequence order, with the stage's
	 * occurrences newest first, their documents, attachments and people names, and concluido set
	 * from whether any shown occurrence is current. Partial secrecy is decided once for all
	 * stages. When the viewer may not see secret occurrences, they are removed and the stage
	 * header is filled only from a non-secret latest occurrence. Names of attachment creators are
	 * cached in nomesUsuariosCriadores across all stages of this call.
	 */
	private List<EtapaProcessoVO> carregarEtapasProcesso(List<ProcessoOcorrenciaModel> ocorrenciasProcesso, ProcessoOcorrenciaModel ocorrenciaVigente, ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, ProcessoDAO processoDAO, UUID idCliente,
			Boolean permiteSigiloParcial, PessoaVO pessoa, NivelDeAutoridadePapel papelUsuario, Boolean podeVisualizarDadosRequerente, EsMensagens esMensagens, Boolean acessoExterno) {
		List<EtapaProcessoVO> etapasVo = new ArrayList<>();
		Map<UUID, String> nomesUsuariosCriadores = new HashMap<>();
		List<EtapaProcessoModel> etapas = processo.getTipoProcesso().getEtapas();
		etapas = Ordenador.ordenarAsc(etapas, "sequencia");
		String cpfCnpj = requerentePrincipal != null ? requerentePrincipal.getCpfCnpj() : null;

		Boolean podeVisualizarSigiloParcial = true;
		if (permiteSigiloParcial && TRUE.equals(processo.getSigiloParcial())) {
			podeVisualizarSigiloParcial = validaSigiloParcialProcesso(ocorrenciasProcesso, ocorrenciaVigente, cpfCnpj, pessoa, papelUsuario);

			if (!podeVisualizarSigiloParcial) {
				esMensagens.adicionarNovoAviso("Processo em sigilo parcial.");
			}
		}

		AnexoControlador anexoControlador = new AnexoControlador(sessaoJwt);

		for (EtapaProcessoModel e : etapas) {
			EtapaProcessoVO etapaVo = new EtapaProcessoVO(e);

			// Obtendo as lista de ocorrências para uma determinada etapa
			List<ProcessoOcorrenciaModel> ocorrencias = new ArrayList<>();
			for (ProcessoOcorrenciaModel oco : ocorrenciasProcesso) {
				if (oco.getEtapaProcesso().getIdEtapaProcesso() == e.getIdEtapaProcesso()) {
					ocorrencias.add(oco);
				}
			}

			// Verificando se a etapa possui ocorrências para ordenar e mapear como VO para exibir na tela
			if (ocorrencias == null || ocorrencias.isEmpty()) {
				etapaVo.setConcluido(FALSE);
			} else {
				ocorrencias = Ordenador.ordenarDesc(ocorrencias, "codigo");

				// Primeira ocorrência não excluída, na ordem decrescente de código
				ProcessoOcorrenciaModel ocorrencia = ocorrencias.stream().filter(o -> !o.getSituacao().equals(SituacaoProcesso.EXCLUIDO)).findFirst().orElse(null);

				// The header (local, entity, sender, recipient, acceptance date) comes from the
				// stage's newest non-deleted occurrence, and only when that occurrence is not
				// secret or the viewer may see secret ones.
				if ((ocorrencia != null && !TRUE.equals(ocorrencia.getSigilo())) || (ocorrencia != null && TRUE.equals(ocorrencia.getSigilo()) && podeVisualizarSigiloParcial)) {
					if (ocorrencia.getLocalTramitacao() != null) {
						etapaVo.setNomeLocal(ocorrencia.getLocalTramitacao().getNome());

						// Nome da entidade dona do local de tramitação da etapa, resolvido pelo IdCliente desse local
						UUID idClienteLocalEtapa = ocorrencia.getLocalTramitacao().getIdCliente();
						String nomeEntidade = nomeEntidadeDoLocalTramitacao(idClienteLocalEtapa);
						etapaVo.setNomeEntidade(nomeEntidade);
					}

					// The sender of occurrence 1 is the requesting local, or else the principal
					// requester's name, or "Solicitado sigilo" when requester data is hidden.
					// Later occurrences show "Requerente Web" for the fixed web-integration
					// creator id, or else the creator's user name.
					if (ocorrencia.getCodigo() == 1) {
						if (processo.getLocalRequisicao() != null) {
							etapaVo.setNomeDe(processo.getLocalRequisicao().getNome());
						} else {
							etapaVo.setNomeDe(podeVisualizarDadosRequerente ? requerentePrincipal.getNome() : "Solicitado sigilo");
						}
					} else if (ocorrencia.getIdUsuarioCriador() != null && ocorrencia.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
						etapaVo.setNomeDe("Requerente Web");
					} else if (ocorrencia.getIdUsuarioCriador() != null) {
						String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador());
						etapaVo.setNomeDe(nomeUsuarioCriador);
					}

					if (ocorrencia.getAutor() != null) {
						PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrencia.getAutor().getCodigo(), idCliente);
						etapaVo.setNomePara(pessoaScp != null ? pessoaScp.getNome() : null);
						etapaVo.setDataAceiteEletronico(ocorrencia.getDataAceiteEletronico());
					}
				}

				// Occurrences are filtered only after the header was chosen. The counts and the
				// concluido flag below therefore reflect only what the viewer can see.
				if (!podeVisualizarSigiloParcial) {
					ocorrencias = ocorrencias.stream().filter(o -> !TRUE.equals(o.getSigilo())).collect(Collectors.toList());
				}

				// Cria os VO para popular o template e calcula a data de previsão pelo tempo máximo
				List<ProcessoOcorrenciaVO> ocorrenciasVoEtapa = ocorrencias.stream().map(ProcessoOcorrenciaVO::new).collect(Collectors.toList());

				Integer qtdDocumentosEtapa = 0;
				Integer qtdAnexosEtapa = 0;

				for (ProcessoOcorrenciaVO ocorrenciaVoEtapa : ocorrenciasVoEtapa) {

					ocorrenciaVoEtapa.setAnexos(new ArrayList<>());

					// Each occurrence's forecast is its creation date advanced by the stage's
					// tempoMaximo through TreatDate.adicionaDiasToDate.
					Timestamp ocorrenciaDataFinalPrevisao = new Timestamp(TreatDate.adicionaDiasToDate(ocorrenciaVoEtapa.getDataCriacao(), e.getTempoMaximo()).getTime());
					ocorrenciaVoEtapa.setDataPrevisao(ocorrenciaDataFinalPrevisao);

					// Ocorrência aguardando usa o documento do processo, quando houver
					String documento = null;
					// An AGUARDANDO occurrence shows the process's own document when the process
					// has one; any other occurrence shows its own document. The text is rendered
					// with MontarDocumento and counted in qtdDocumentos.
					if ((SituacaoProcesso.AGUARDANDO.equals(ocorrenciaVoEtapa.getSituacao()) && processo.getDocumentoProcesso() != null)) {
						documento = processo.getDocumentoProcesso();
					} else {
						documento = ocorrenciaVoEtapa.getDocumento();
					}
					if (documento != null) {
						AnexoVO anexoVO = new AnexoVO("Documento", MontarDocumento.getDocumento(documento, processo, requerentePrincipal, ocorrenciaVoEtapa, etapas, sessaoJwt, idCliente), ocorrenciaVoEtapa.getCodigo());
						ocorrenciaVoEtapa.setDocumento(documento);
						ocorrenciaVoEtapa.setDocumentoMontado(anexoVO);
						qtdDocumentosEtapa++;
					}

					// Called on every iteration, although its inputs, the requester's CPF/CNPJ and
					// idCliente, are the same throughout this method.
					UUID idPessoaAnexo = retornaIdPessoaDonaDoAnexo(cpfCnpj, idCliente);
					List<AnexoVO> todosAnexos = new AnexoControlador(sessaoJwt).listarTodosAnexosPorIdProcessoEIdProcessoOcorrencia(processo.getIdProcesso(), ocorrenciaVoEtapa.getIdProcessoOcorrencia(),
							idCliente, acessoExterno, idPessoaAnexo);

					// Fora do acesso externo e sem idCliente, resolve o nome do criador localmente, com cache por usuário
					if (!Boolean.TRUE.equals(acessoExterno) && idCliente == null) {
						preencherNomeUsuarioCriadorDosAnexos(todosAnexos, nomesUsuariosCriadores, id -> new ContaControlador().obterNomeUsuario(id));
					}

					if (todosAnexos != null && !todosAnexos.isEmpty()) {
						// Fora do acesso externo e sem idCliente, preenche os assinantes de cada anexo
						if (!Boolean.TRUE.equals(acessoExterno) && idCliente == null) {
							anexoControlador.preencherAssinantes(todosAnexos);
						}
						ocorrenciaVoEtapa.getAnexos().addAll(todosAnexos);
						// The stage's attachment count adds up the attachments of all its shown
						// occurrences.
						qtdAnexosEtapa += todosAnexos.size();
					}

					if (ocorrenciaVoEtapa.getAutor() != null) {
						PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrenciaVoEtapa.getAutor().getCodigo(), idCliente);
						ocorrenciaVoEtapa.setNomeAutor(pessoaScp != null ? pessoaScp.getNome() : null);
					}

					// O usuário de integração web é exibido como "Requerente Web"
					if (ocorrenciaVoEtapa.getIdUsuarioCriador() != null && ocorrenciaVoEtapa.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
						ocorrenciaVoEtapa.setNomeUsuarioCriador("Requerente Web");
					} else {
						// Creator and updater names of occurrences are resolved on each
						// occurrence, without the cache used for attachment creators.
						ocorrenciaVoEtapa.setNomeUsuarioCriador(new ContaControlador().obterNomeUsuario(ocorrenciaVoEtapa.getIdUsuarioCriador()));
					}

					if (ocorrenciaVoEtapa.getIdUsuarioAtualizador() != null && ocorrenciaVoEtapa.getIdUsuarioAtualizador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
						ocorrenciaVoEtapa.setNomeUsuarioAtualizador("Requerente Web");
					} else {
						ocorrenciaVoEtapa.setNomeUsuarioAtualizador(new ContaControlador().obterNomeUsuario(ocorrenciaVoEtapa.getIdUsuarioAtualizador()));
					}
				}

				etapaVo.setOcorrencias(ocorrenciasVoEtapa);

				etapaVo.setQtdDocumentos(qtdDocumentosEtapa);
				etapaVo.setQtdAnexos(qtdAnexosEtapa);

				// A stage is concluded when none of its visible occurrences is current. If the
				// current occurrence is secret and hidden from this viewer, the stage therefore
				// shows as concluded.
				boolean possuiOcorrenciaVigente = ocorrencias.stream().anyMatch(o -> TRUE.equals(o.getVigente()));

				// A etapa está concluída quando nenhuma de suas ocorrências está vigente
				if (possuiOcorrenciaVigente) {
					etapaVo.setConcluido(FALSE);
				} else {
					etapaVo.setConcluido(TRUE);
				}
			}

			etapasVo.add(etapaVo);
		}

		etapasVo = Ordenador.ordenarAsc(etapasVo, "sequencia");

		return etapasVo;
	}

	/**
	 * Verifica se a ocorrência vigente referencia um local que foi excluído; nesse caso registra
	 * um erro, pois a tramitação não pode prosseguir sem que seja informado um novo local.
	 *
	 * @return true se deve bloquear a conclusão (local excluído); false caso contrário.
	 */
	boolean vigenteComLocalExcluido(ProcessoOcorrenciaModel ocorrenciaVigente, EsMensagens esMensagens) {
		if (ocorrenciaVigente != null && ocorrenciaVigente.localExcluido()) {
			esMensagens.adicionarNovoErro("O local da ocorrência vigente foi excluído; não é possível continuar a tramitação sem informar um novo local.");
			return true;
		}
		return false;
	}

	/**
	 * Preenche o {@code nomeUsuarioCriador} de cada anexo: o usuário de integração web recebe
	 * "Requerente Web"; os demais nomes são resolvidos uma única vez por usuário, usando o cache.
	 */
	static void preencherNomeUsuarioCriadorDosAnexos(List<AnexoVO> anexos, Map<UUID, String> cache, Function<UUID, String> resolvedorNome) {
		// A null list is ignored, and attachments without a creator id keep their name. The check
		// uses containsKey, so a null name from the resolver is cached too and that user is looked
		// up only once per cache.
		if (anexos == null) {
			return;
		}
		UUID idUsuarioIntegracao = UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d");
		for (AnexoVO anexo : anexos) {
			UUID idCriador = anexo.getIdUsuarioCriador();
			if (idCriador == null) {
				continue;
			}
			if (idCriador.equals(idUsuarioIntegracao)) {
				anexo.setNomeUsuarioCriador("Requerente Web");
			} else {
				if (!cache.containsKey(idCriador)) {
					cache.put(idCriador, resolvedorNome.apply(idCriador));
				}
				anexo.setNomeUsuarioCriador(cache.get(idCriador));
			}
		}
	}

	/**
	 * Records a new occurrence (a tramitação). It checks access and parameters, validates the
	 * form, numbers the occurrence after the last stored code, resolves its author and updates the
	 * process state. Then, in one transaction, it retires the current occurrence, saves the new
	 * one, moves the process to the target stage, links other entities when the stage is for all
	 * locals, saves and signs attachments and sends e-mails, committing only when no error was
	 * added. A non-null idCliente marks an integration call: it runs as the integration user and
	 * skips certificate and attachment validation.
	 */
	public EsMensagens gravar(UUID idProcesso, OcorrenciaProcessoVO ocorrenciaVo, UUID idCliente) {
		EsMensagens esMensagens = new EsMensagens();

		UsuarioLogado usuarioConexao = null;
		UUID idClienteProcesso = null;
		UUID idClienteParametro = null;
		UUID idClientePessoa = null;
		Integer codEntidade = null;

		if (idCliente == null) {
			usuarioConexao = sessaoJwt;
			idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
			idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
			idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
			// The entity code used in e-mails comes from the session's SCA id for this system, or
			// from the form on integration calls.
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

			// A process of another client can still be moved when its flow moves between entities
			// and includes this client, or when the process itself is flagged to move between
			// entities.
			boolean tipoFluxoTramitaEntreEntidades = new TipoFluxoProcessoDAO(conexao).tipoFluxoTramitaEntreEntidadesEContemCliente(processo.getTipoProcesso().getIdTipoFluxoProcesso() , idClienteProcesso);
			
			if (!processo.getIdCliente().equals(idClienteProcesso) && !tipoFluxoTramitaEntreEntidades && !processo.getTramitaEntreEntidades()) {
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				return esMensagens;
			}

			ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			
			ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
			// Attachments need the client's file directory, which ProcessoAnexoModel.setAnexo
			// receives when storing content. Without it the method returns before any write.
			if (ocorrenciaVo.getAnexos() != null && ocorrenciaVo.getAnexos().size() > 0 
					&& (parametro == null || parametro.getDiretorioArquivo() == null)) {
				esMensagens.adicionarNovoErro("Diretório de arquivos não cadastrado em parâmetros.");
				return esMensagens;
			}

			BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteProcesso);

			ArtigoDecretoAssinaturaModel decretoVigente = new ArtigoDecretoAssinaturaDAO(conexao).buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
			// Replaces esMensagens with a fresh object. Finishing (CONCLUIDO, CANCELADO, SUSPENSO)
			// is refused while apensado processes are still open.
			esMensagens = validaApensamentoProcesso(ocorrenciaVo.getSituacao(), processo, idClienteProcesso, processoDao);
			
			if (!esMensagens.contemErro()) {
				ProcessoOcorrenciaModel ocorrencia = ocorrenciaVo.popularProcessoOcorrenciaModellAtravesDoFormulario(new ProcessoOcorrenciaModel());
				ocorrencia.setProcesso(processo);
				EtapaProcessoModel etapaAtual = processo.getEtapaProcesso();
				ocorrencia.setEtapaProcessoOrigem(etapaAtual);
				
				EtapaProcessoModel proximaEtapa = new EtapaProcessoModel();
				if(Boolean.TRUE.equals(ocorrenciaVo.getOcorrenciaExtra())) {
					ocorrencia.setEtapaProcesso(etapaAtual);
					proximaEtapa = etapaAtual;
				}else {
					proximaEtapa = new TipoFluxoProcessoDAO(conexao).buscarEtapaProcessoPorIdEtapaProcesso(ocorrencia.getEtapaProcesso().getIdEtapaProcesso());
				}

				if (proximaEtapa != null) {
					
					List<String> listaNomesAnexos = new ArrayList<String>();
					// Names of existing attachments without extension, so "ata.final.pdf" gives
					// "ata"; they are passed to validation.
					List<ProcessoAnexoModel> anexosProcesso = processoDao.buscarProcessoAnexoPorIdProcesso(idProcesso);
					for (ProcessoAnexoModel p: anexosProcesso) {
						listaNomesAnexos.add(p.getNome().split("\\.")[0]);
					}
					// Validation uses the current stage, whose flags decide whether finishing,
					// attachments and signing are allowed. The target stage only sets the forecast
					// below.
					esMensagens.adicionar(validarProcesso(ocorrenciaVo, processo.getTipoProcesso(), etapaAtual, parametro, idCliente, decretoVigente, listaNomesAnexos));
					if (!esMensagens.contemErro()) {
						// Forecast for the target stage: creation date plus the maximum times of
						// that stage and of all later ones.
						Timestamp dataPrevisaoEtapa = calcularDataPrevisaoTerminoEtapa(processo.getTipoProcesso().getIdTipoFluxoProcesso(), processo.getDataCriacao(), proximaEtapa);
						processo.setDataPrevisaoEtapa(dataPrevisaoEtapa);

						// Código da ÚltimaOcorrencia é auto incrementável de acordo com os códigos já existentes
						Integer codigoUltimaOcorrencia = processoDao.buscarUltimoCodigoOcorrenciaPorIdProcesso(idProcesso);

						if (ocorrenciaVo.getTramitacaoLote() == null
								&& ocorrenciaVo.getCodUltimaOcorrencia() != null
								&& codigoUltimaOcorrencia > ocorrenciaVo.getCodUltimaOcorrencia()) {
							esMensagens.adicionarNovoErro("Outro operador já realizou o tramite, atualize sua página.");
							return esMensagens;
						}
						ocorrencia.setCodigo(codigoUltimaOcorrencia + 1);

						// The author is chosen from the target stage, the form and whether the
						// flow moves between entities. It may be replaced below for finished or
						// extra occurrences.
						ConsultaOcorrenciaAutorRequest consultaAutor = ConsultaOcorrenciaAutorRequest.from(processo, proximaEtapa, ocorrenciaVo, tipoFluxoTramitaEntreEntidades);

						PessoaModel pessoa = new OcorrenciaPessoaControlador(usuarioConexao).buscarAutorOcorrencia(consultaAutor, conexao, idCliente);
						ocorrencia.setAutor(pessoa);

						ProcessoOcorrenciaModel ocorrenciaVigente = processoDao.buscarOcorrenciaVigentePorIdProcesso(idProcesso);

						// Finishing: CANCELADO and SUSPENSO mark the process finalized. CONCLUIDO
						// first refuses a current occurrence whose local was deleted, then keeps
						// the current occurrence's local and author on the new one. All three set
						// the finalization time.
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

						// Secrecy is sticky: one secret occurrence marks the process as partially
						// secret, and from then on every new occurrence is saved as secret too.
						if (Boolean.TRUE.equals(ocorrencia.getSigilo())) {
							processo.setSigiloParcial(true);
						} else if (Boolean.TRUE.equals(processo.getSigiloParcial())) {
							ocorrencia.setSigilo(true);
						}

						processo.setSituacao(ocorrencia.getSituacao());

						// Everything from here to the commit shares this connection's transaction.
						conexao.beginTransaction();
						try {
							// The previous current occurrence is retired before the new one is
							// saved, so the process does not end up with two current occurrences.
							if (ocorrenciaVigente != null) {
								ocorrenciaVigente.setVigente(false);
								ocorrenciaVigente = processoDao.gravar(ocorrenciaVigente);
							}

							// A new extra occurrence added while the current one is already extra
							// closes the extra round. The new occurrence is saved as not current
							// and already accepted, and its author becomes the PESSOA-client
							// person of the user who created the previous extra occurrence. The
							// first non-extra occurrence returned by the DAO is made current again
							// and lends its local to the new one.
							if(ocorrenciaVo.getIdProcessoOcorrencia() == null 
									&& Boolean.TRUE.equals(ocorrenciaVo.getOcorrenciaExtra()) 
									&& ocorrenciaVigente!= null && ocorrenciaVigente.getOcorrenciaExtra()){

								ocorrencia.setVigente(false);
								ocorrencia.setDataAceiteEletronico(new Timestamp(System.currentTimeMillis()));
								PessoaScpModel pessoaScp;
								// The person record is read on a second connection opened with the
								// true flag, as the other SCP person lookups in this class do.
								try (Conexao conexaoScp = new Conexao(sessaoJwt, true)) {
									pessoaScp = new ComumControlador().getPessoaScpPorIdUsuario(ocorrenciaVigente.getIdUsuarioCriador(), conexaoScp);
								}
								pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, pessoaScp.getCodPessoa());
								ocorrencia.setAutor(pessoa);

								List<ProcessoOcorrenciaModel> ocorrencias = processoDao.buscarProcessoOcorrenciaPorIdProcessoEOcorrenciaExtra(idProcesso, false);
								if(!ocorrencias.isEmpty()) {
									ocorrenciaVigente = ocorrencias.get(0);
									ocorrenciaVigente.setVigente(true);
									processoDao.gravar(ocorrenciaVigente);
								}
								
								// Checks the reactivated occurrence. A deleted local rolls the
								// transaction back here, because writes were already made.
								if (vigenteComLocalExcluido(ocorrenciaVigente, esMensagens)) {
									conexao.rollbackTransaction();
									return esMensagens;
								}
								ocorrencia.setLocalTramitacao(ocorrenciaVigente.getLocalTramitacao());

							} else {
								// A regular occurrence becomes current and carries over the
								// previous occurrence's urgency level.
								ocorrencia.setVigente(true);
								if(ocorrenciaVigente != null && ocorrenciaVigente.getNivelUrgencia() != null) {
									ocorrencia.setNivelUrgencia(ocorrenciaVigente.getNivelUrgencia());
								}
							}
							
							// When any attachment is a document model still being converted, the
							// occurrence is saved without its own document text.
							boolean modDocOcorrenciaConvertido = ocorrenciaVo.getAnexos() != null && ocorrenciaVo.getAnexos().stream().anyMatch(a-> a.getModeloDocumento() && a.getModeloDocumentoEmConversao());
							if(modDocOcorrenciaConvertido) {
								ocorrencia.setDocumento(null);
							}
							
							ocorrencia = processoDao.gravar(ocorrencia);

							// Sending to the external requester also calls
							// definirPrazoTramitacaoRequerenteExterno on the same connection,
							// inside this transaction.
							if(Boolean.TRUE.equals(ocorrenciaVo.getEncaminharParaRequerenteExterno())){
								OcorrenciaPrazoVO ocorrenciaPrazoVO = new OcorrenciaPrazoVO(idCliente, ocorrencia, requerentePrincipal);
								new OcorrenciaPrazoControlador(usuarioConexao).definirPrazoTramitacaoRequerenteExterno(ocorrenciaPrazoVO, conexao);
							}
							
							// The process moves to the target stage only after the new occurrence
							// is saved. For extra occurrences the target equals the current stage.
							processo.setEtapaProcesso(proximaEtapa);
							processo = processoDao.gravar(processo);
							
							/**
							 * Estas linhas de código identificam se um processo deve fluir entre entidades e insere os outros clientes envolvidos no mesmo.
							 */
							if (proximaEtapa.getTodosLocais().equals(SimNao.S) && processo.getTipoProcesso().getInterno().equals(SimNao.S)) {
								//Passa aqui quando a próxima etapa é para todos os locais e o tipo de processo é interno.
								List<UUID> idsClientes = processoDao.idsClientesDeProcessoTramitadoEntreEntidadesComEtapaTodosLocais(processo.getIdProcesso());
								// Each client not yet linked gets a ProcessoEntidadeModel. A
								// failed save adds an error and stops the loop, and that error
								// later rolls the whole tramitação back.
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
							
							// URL passed to the signing code with each attachment signed below,
							// read for the parameter client.
							String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(idClienteParametro);

							// Attachments are saved and signed inside this transaction. The
							// current stage, not the target, decides whether signing applies.
							gravarAnexos(processo, requerentePrincipal, etapaAtual, ocorrencia, parametro, brasao, ocorrenciaVo, conexao, urlConsultaAnexoAssinado);

							ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteParametro);
							// Emails need an email configuration and no error so far, and are not sent for this one
							// fixed process client id.
							if (!esMensagens.contemErro() && configEmail != null && !idClienteProcesso.equals(UUID.fromString(ID_MUNICIPIO_TOLEDO))) {
								// sinalizado tells the e-mail that at least one attachment was
								// flagged.
								Boolean sinalizadoEmail = ocorrenciaVo.getAnexos() != null && ocorrenciaVo.getAnexos().stream().anyMatch(a -> Boolean.TRUE.equals(a.getSinalizar()));

								ProcessoEmailVO processoEmailVO = new ProcessoEmailVO(parametro, processo, ocorrencia, configEmail, requerentePrincipal, ocorrenciaVo.getUrl(),
										codEntidade, null, sinalizadoEmail, ocorrenciaVo.getEncaminharParaRequerenteExterno());
								// E-mails are sent before the commit. An exception from sending
								// lands in the catch below and rolls the tramitação back.
								new ProcessoEmailControlador(usuarioConexao).enviarEmails(processoEmailVO);
							}

							if (!esMensagens.contemErro()) {
								// The TRAMITACAO log is written only after the commit, so a failed
								// save leaves no log entry.
								conexao.commitTransaction();

								new LogControlador(sessaoJwt).inserirLogProcesso(idProcesso, LogProcessoAcoes.TRAMITACAO);
								
								esMensagens.adicionarNovoSucessoInsercao();
							} else {
								conexao.rollbackTransaction();
							}
						} catch (TramitacaoProcessoBusinessException e) {
							// TramitacaoProcessoBusinessException, which exigirAnexoDoProcesso
							// also throws for a foreign attachment, is reported as a corrupted
							// file. TramitacaoProcessoUnprocessableException is reported as a
							// signing limit, and anything else with its own message.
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
	 * Allows finishing only when every process apensado to this one within idClienteProcesso is
	 * itself CONCLUIDO, CANCELADO or SUSPENSO. Other situations pass without a lookup, and a null
	 * list counts as no apensado processes.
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

    /**
     * Edits an existing occurrence in place. It uses strict same-client access and the same
     * directory and apensamento checks as gravar, and validates against the occurrence's origin
     * stage without the list of existing names. The author is reloaded from the form's code. One
     * transaction then saves the occurrence and the process, deletes removed attachments, adds new
     * ones and sends the e-mail. The occurrence's code, current flag and stage are not recomputed
     * here.
     */
    public EsMensagens atualizar(UUID idProcessoOcorrencia, OcorrenciaProcessoVO ocorrenciaVo, UUID idCliente) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = null;
        UUID idClienteProcesso = null;
        UUID idClienteParametro = null;
        UUID idClientePessoa = null;
        Integer codEntidade = null;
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

            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarProcessoOcorrenciaPorIdProcessoOcorrencia(idProcessoOcorrencia);
            // Setting the id makes validarProcesso skip the certificate and attachment checks. It
            // also makes determinarCodigoAnexo number new attachments after the last attachment of
            // the previous non-extra occurrence.
            ocorrenciaVo.setIdProcessoOcorrencia(idProcessoOcorrencia);
            ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(ocorrencia.getProcesso().getIdProcesso());
            // Unlike gravar, this method does not let another client edit processes that move
            // between entities.
            if (processo == null
                    || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            }

            ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao)
                    .buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
            BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteProcesso);
            ArtigoDecretoAssinaturaModel decretoVigente = new ArtigoDecretoAssinaturaDAO(conexao).buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());

            esMensagens = validaApensamentoProcesso(ocorrenciaVo.getSituacao(), processo, idClienteProcesso, processoDao);
            if(esMensagens.contemErro()){
                return esMensagens;
            }
            
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

            if(ocorrenciaVo.getAnexos() != null && ocorrenciaVo.getAnexos().size() > 0 &&
                    (parametro == null || parametro.getDiretorioArquivo() == null )){
                esMensagens.adicionarNovoErro("Diretório de arquivos não cadastrado em parâmetros.");
                return esMensagens;
            }

            ocorrencia = ocorrenciaVo.popularProcessoOcorrenciaModellAtravesDoFormulario(ocorrencia);
            ocorrencia.setProcesso(processo);

            esMensagens.adicionar(validarProcesso(ocorrenciaVo, processo.getTipoProcesso(), ocorrencia.getEtapaProcessoOrigem(), parametro, idCliente, decretoVigente, null));
            if(esMensagens.contemErro()){
                return esMensagens;
            }

                PessoaModel pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, ocorrenciaVo.getCodigoAutor());
                ocorrencia.setAutor(pessoa);

                // Only switches secrecy on; an edit that clears the flag leaves the process
                // partially secret.
                if(ocorrencia.getSigilo() != null && ocorrencia.getSigilo()){
                    processo.setSigiloParcial(Boolean.TRUE);
                }

                conexao.beginTransaction();
                try {

                    ocorrencia = processoDao.gravar(ocorrencia);
                    processo = processoDao.gravar(processo);

                    if (ocorrenciaVo.getAnexosExcluidos() != null && !ocorrenciaVo.getAnexosExcluidos().isEmpty()) {
                        // Removed attachments are deleted before new ones are saved. A foreign
                        // attachment id throws and rolls the edit back.
                        excluirAnexos(ocorrenciaVo.getAnexosExcluidos(), processo, processoDao);
                    }
                    String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(idClienteParametro);
                    gravarAnexos(processo, requerentePrincipal, ocorrencia.getEtapaProcessoOrigem(), ocorrencia, parametro, brasao, ocorrenciaVo, conexao, urlConsultaAnexoAssinado);

                    ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteParametro);

                    // Uses envioEmail rather than gravar's enviarEmails, with sinalizado false and
                    // no external-requester flag.
                    if (configEmail != null && !idClienteProcesso.equals(UUID.fromString(ID_MUNICIPIO_TOLEDO))) {
                        ProcessoEmailVO processoEmailVO = new ProcessoEmailVO(parametro, processo, ocorrencia, configEmail, requerentePrincipal, ocorrenciaVo.getUrl(), codEntidade, null, false, null);
                        new ProcessoEmailControlador(usuarioConexao).envioEmail(processoEmailVO);
                    }

                    if (!esMensagens.contemErro()) {
                        conexao.commitTransaction();
                        esMensagens.adicionarNovoSucessoInsercao();
                    } else {
                        conexao.rollbackTransaction();
                    }
                } catch (Exception e) {
                    conexao.rollbackTransaction();
                    e.printStackTrace();
                    esMensagens.adicionarNovoErro("Ocorreu um erro inesperado");
                }

        }
        return esMensagens;
    }

    /**
     * Copies a requester's registration data into the shared person records. It requires the
     * logged user to exist as a natural person, and otherwise returns false. It creates or updates
     * the natural or legal person and its base record, then either sends the record to the
     * accounting web integration or saves it locally. It runs on its own connection, opened with
     * the true flag, and commits its own transaction, separate from the caller's.
     */
    private Boolean atualizarPessoa(ProcessoRequerenteModel processo) {
        Boolean sucesso = false;
        try (Conexao conexao = new Conexao(sessaoJwt, true)) {
            PessoaScpModel pessoa = null;
            PessoaDAO pessoaDao = new PessoaDAO(conexao);
            PessoaFisicaModel pessoaFisicaLogada = pessoaDao.buscarPessoaFisicaPeloCpf(sessaoJwt.getCpf());
            if (pessoaFisicaLogada != null) {
                // The operator of the logged person is recorded as creator of new records and
                // updater of every saved one. A null operator leaves those fields unset.
                OperadorModel operador = pessoaDao.buscarOperadorPeloCodPessoa(pessoaFisicaLogada.getCodPessoa());
                Timestamp dataAtual = TreatDate.getAgoraTimestamp();
                if (TipoPessoa.FISICA.equals(processo.getTipoPessoa())) {
                    PessoaFisicaModel pessoaFisica = pessoaDao.buscarPessoaFisicaPeloCpf(processo.getCpfCnpj());
                    // A new natural person starts with tpSexo and tpModeloCnh set to 0.
                    if (pessoaFisica == null) {
                        pessoaFisica = new PessoaFisicaModel();
                        pessoaFisica.setCpf(processo.getCpfCnpj());
                        pessoaFisica.setTpSexo(0);
                        pessoaFisica.setTpModeloCnh(0);
                    }
                    pessoaFisica.setDataNascimento(processo.getDataNascimento());
                    pessoaFisica.setRg(processo.getRg());

                    if (pessoaFisica.getCodPessoa() != null) {
                        pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaFisica.getCodPessoa());
                    }
                    if (pessoa == null) {
                        pessoa = new PessoaScpModel();
                        if (operador != null) {
                            pessoa.setOperadorCriador(operador.getIdOperador());
                        }
                        pessoa.setDataCriacao(dataAtual);
                        pessoa.setIsUsuarioNfsE("0");
                    }
                    pessoa.setBairro(processo.getBairro());
                    pessoa.setCelular(processo.getCelular());
                    pessoa.setCep(processo.getCep());
                    pessoa.setCidade(processo.getCidade().getNomeMunicipio());
                    pessoa.setComplemento(processo.getComplemento());
                    pessoa.setEmail(processo.getEmail());
                    pessoa.setEndereco(processo.getEndereco());
                    pessoa.setNome(processo.getNome());
                    pessoa.setNumero(processo.getNumero());
                    pessoa.setTelefone(processo.getTelefone());
                    pessoa.setUf(processo.getUf());
                    pessoa.setTipoPessoa(TipoPessoa.FISICA);

                    if (operador != null) {
                        pessoa.setOperadorAtualizador(operador.getIdOperador());
                    }
                    pessoa.setDataAtualizacao(dataAtual);

                    // With the accounting integration active, the record is sent there instead of
                    // being saved locally, and sucesso is set right after sending.
                    if (new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
                        pessoa.setPessoaFisica(pessoaFisica);
                        new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO), conexao);
                        sucesso = true;
                    } else {
                        conexao.beginTransaction();
                        try {
                            // A new base person takes the last code plus one and its check digit;
                            // for example, last 122 gives 123 with digit "6" from getDigit.
                            if (pessoa.getCodPessoa() == null) {
                                Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
                                codPessoa++;
                                pessoa.setCodPessoa(codPessoa);
                                pessoa.setDigito(this.getDigit(codPessoa.toString()));
                            }
                            pessoa = pessoaDao.gravar(pessoa);

                            // The natural person is linked to the base person's code only when it
                            // had none.
                            if (pessoaFisica.getCodPessoa() == null) {
                                pessoaFisica.setCodPessoa(pessoa.getCodPessoa());
                            }
                            pessoaFisica = pessoaDao.gravar(pessoaFisica);
                            conexao.commitTransaction();
                            sucesso = true;
                        } catch (Exception e) {
                            // Any failure rolls back and leaves sucesso false, which
                            // aprovarAlteracaoCadastral reports as an error.
                            conexao.rollbackTransaction();
                        }
                    }
                } else if (TipoPessoa.JURIDICA.equals(processo.getTipoPessoa())) {
                    // Legal persons follow the same steps keyed by CNPJ, adding state and
                    // municipal registrations, trade name and website.
                    PessoaJuridicaModel pessoaJuridica = pessoaDao.buscarPessoaJuridicaPeloCnpj(processo.getCpfCnpj());
                    if (pessoaJuridica == null) {
                        pessoaJuridica = new PessoaJuridicaModel();
                        pessoaJuridica.setCnpj(processo.getCpfCnpj());
                    }
                    pessoaJuridica.setInscricaoEstadual(processo.getInscricaoEstadual());
                    pessoaJuridica.setInscricaoMunicipal(processo.getInscricaoMunicipal());
                    pessoaJuridica.setNomeFantasia(processo.getNomeFantasia());

                    if (pessoaJuridica.getCodPessoa() != null) {
                        pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaJuridica.getCodPessoa());
                    }

                    if (pessoa == null) {
                        pessoa = new PessoaScpModel();
                        if (operador != null) {
                            pessoa.setOperadorCriador(operador.getIdOperador());
                        }
                        pessoa.setDataCriacao(dataAtual);
                        pessoa.setIsUsuarioNfsE("0");
                    }

                    pessoa.setBairro(processo.getBairro());
                    pessoa.setCelular(processo.getCelular());
                    pessoa.setCep(processo.getCep());
                    pessoa.setCidade(processo.getCidade().getNomeMunicipio());
                    pessoa.setComplemento(processo.getComplemento());
                    pessoa.setEmail(processo.getEmail());
                    pessoa.setEndereco(processo.getEndereco());
                    pessoa.setNome(processo.getNome());
                    pessoa.setNumero(processo.getNumero());
                    pessoa.setTelefone(processo.getTelefone());
                    pessoa.setUf(processo.getUf());
                    pessoa.setTipoPessoa(TipoPessoa.JURIDICA);
                    pessoa.setEnderecoWeb(processo.getSite());
                    if (operador != null) {
                        pessoa.setOperadorAtualizador(operador.getIdOperador());
                    }
                    pessoa.setDataAtualizacao(dataAtual);

                    if (new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
                        pessoa.setPessoaJuridica(pessoaJuridica);
                        new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO), conexao);
                        sucesso = true;
                    } else {
                        conexao.beginTransaction();
                        try {
                            if (pessoa.getCodPessoa() == null) {
                                Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
                                codPessoa++;
                                pessoa.setCodPessoa(codPessoa);
                                pessoa.setDigito(this.getDigit(codPessoa.toString()));
                            }
                            pessoa = pessoaDao.gravar(pessoa);

                            if (pessoaJuridica.getCodPessoa() == null) {
                                pessoaJuridica.setCodPessoa(pessoa.getCodPessoa());
                            }
                            pessoaJuridica = pessoaDao.gravar(pessoaJuridica);
                            conexao.commitTransaction();
                            sucesso = true;
                        } catch (Exception e) {
                            conexao.rollbackTransaction();
                        }
                    }
                }
            }
        }
        return sucesso;
    }

    /**
     * Saves each attachment of the form in order, with codes counting up from
     * determinarCodigoAnexo's base; base 7 gives 8, 9, 10. When the requester has a CPF/CNPJ, each
     * attachment is tied to that requester's person record. Attachments marked to sign are signed
     * when the stage permits signing and the form asked for it, or when the stage requires it.
     * Returns the attachments sent to signing.
     */
    private List<ProcessoAnexoModel> gravarAnexos(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, EtapaProcessoModel etapa, ProcessoOcorrenciaModel ocorrencia, ParametroModel parametro, BrasaoModel brasao, OcorrenciaProcessoVO ocorrenciaVo, Conexao conexao, String urlConsultaAnexoAssinado) {
        ProcessoDAO processoDao = new ProcessoDAO(conexao);
        Integer codigoAnexoAtual = determinarCodigoAnexo(processoDao, processo, ocorrencia, ocorrenciaVo);
        Integer codigoProximoAnexo = codigoAnexoAtual + 1;
        List<ProcessoAnexoModel> anexosParaAssinatura = new ArrayList<>();

        if (ocorrenciaVo.getAnexos() != null && !ocorrenciaVo.getAnexos().isEmpty()) {
            for (AnexoOcorrenciaVO anexoVo : ocorrenciaVo.getAnexos()) {
                ProcessoAnexoModel anexo = processarAnexo(processoDao, anexoVo, codigoProximoAnexo, processo, ocorrencia, parametro, conexao);
                codigoProximoAnexo++;
                UUID idPessoaDonaAnexo = null;
                // When the logged user is the requester, the owner is looked up through the
                // session's PESSOA client; otherwise through the process's client, as for external
                // access.
                if (requerentePrincipal != null && requerentePrincipal.getCpfCnpj() != null) {
                    if (sessaoJwt.getCpf() != null && sessaoJwt.getCpf().equals(requerentePrincipal.getCpfCnpj())) {
                        idPessoaDonaAnexo = this.retornaIdPessoaDonaDoAnexo(requerentePrincipal.getCpfCnpj(), processo.getIdCliente());
                        if (idPessoaDonaAnexo != null) {
                            anexo.setIdPessoaAnexo(idPessoaDonaAnexo);
                        }
                    } else {
                        idPessoaDonaAnexo = this.retornaIdPessoaDonaDoAnexoAcessoExterno(requerentePrincipal.getCpfCnpj(), processo.getIdCliente());
                        if(idPessoaDonaAnexo != null) {
                            anexo.setIdPessoaAnexo(idPessoaDonaAnexo);
                        }
                    }
                }
                // Goes to signing when the stage allows it and signing was requested, or when the stage requires it
                if (anexoVo.getAssinar() != null && anexoVo.getAssinar()) {
                    if ((etapa.getPermiteAssinatura().equals(SimNao.S) && ocorrenciaVo.getAssinar()) || etapa.getObrigaAssinatura().equals(SimNao.S)) {
                        anexosParaAssinatura.add(this.processarAssinatura(processoDao, anexo, ocorrencia, processo, requerentePrincipal, brasao, urlConsultaAnexoAssinado, parametro, conexao, ocorrenciaVo, anexoVo));
                    }
                }
            }
        }
        return anexosParaAssinatura;
    }

    private Integer determinarCodigoAnexo(ProcessoDAO processoDao, ProcessoModel processo,
                                          ProcessoOcorrenciaModel ocorrencia, OcorrenciaProcessoVO ocorrenciaVo) {
        // When editing (occurrence id set), numbering continues after the last attachment of the
        // non-extra occurrence before the edited one. A new occurrence continues after the
        // process's last attachment.
        if (ocorrenciaVo.getIdProcessoOcorrencia() != null) {
            Integer codUltimaOcorrenciaAntesEdicao = processoDao.buscarProcessoOcorrenciaAnteriorProIdProcessoECodigoDiferenteDeOcorrenciaExtra(processo.getIdProcesso(), ocorrencia.getCodigo()).getCodigo();
            return processoDao.buscarUltimoCodigoAnexoPorIdProcessoECodOcorrencia(processo.getIdProcesso(), codUltimaOcorrenciaAntesEdicao);
        }
        return processoDao.buscarUltimoCodigoAnexoPorIdProcesso(processo.getIdProcesso());
    }

    private ProcessoAnexoModel processarAnexo(
            ProcessoDAO processoDao,
            AnexoOcorrenciaVO anexoVo,
            Integer codigoAnexo,
            ProcessoModel processo,
            ProcessoOcorrenciaModel ocorrencia,
            ParametroModel parametro,
            Conexao conexao) {
        // Attachments without an id are new uploads or mesa virtual documents. Those with an id
        // are existing attachments that are updated for this occurrence.
        ProcessoAnexoModel anexo;
        if (anexoVo.getId() == null) {
            anexo = criarNovoAnexo(processoDao, anexoVo, codigoAnexo, processo, ocorrencia, parametro, conexao);
        } else {
            anexo = atualizarAnexoExistente(processoDao, anexoVo, codigoAnexo, processo, ocorrencia, parametro);
        }
        return anexo;
    }

	private ProcessoAnexoModel criarNovoAnexo(ProcessoDAO processoDao, AnexoOcorrenciaVO anexoVo, Integer codigoAnexo,
			ProcessoModel processo, ProcessoOcorrenciaModel ocorrencia, ParametroModel parametro, Conexao conexao) {
		ProcessoAnexoModel anexo = anexoVo.popularProcessoAnexoModelAtravesDoFormulario(new ProcessoAnexoModel());
		StringBuilder anexoBuilder = new StringBuilder("");
		// Batch attachment names carry a "?" placeholder for the occurrence code. For example,
		// "lote_ocorrencia_?.pdf" with code 12 becomes "lote_ocorrencia_12.pdf", and every "?" is
		// replaced.
		if (anexo.getNome().contains("lote_ocorrencia")) {
			anexo.setNome(anexo.getNome().replace("?", ocorrencia.getCodigo().toString()));
		}
		anexo.setCodigo(codigoAnexo);
		anexo.setProcesso(processo);
		// The attachment takes the process's stage as it is when this runs. gravar calls this
		// after moving the process, so new attachments belong to the target stage.
		anexo.setEtapaProcesso(processo.getEtapaProcesso());
		anexo.setProcessoOcorrencia(ocorrencia);

		if (anexoVo.getIdDocumentoMesaVirtual() != null) {
			// Bytes originais para verificar se o PDF ja esta assinado; o base64
			// persistido e o original assinado ou o documento modificado.
			DocumentoAssinaturaModel ultimaAssinatura = new DocumentoDAO(conexao)
					.buscarUltimoAssinaturaPorIdDocumento(anexoVo.getIdDocumentoMesaVirtual());
			// The latest signature id, or null, selects which stored version of the mesa virtual
			// document is read.
			UUID idDocumentoAssinatura = (ultimaAssinatura != null) ? ultimaAssinatura.getIdDocumentoAssinatura() : null;

			AnexoControlador anexoControlador = new AnexoControlador();
			byte[] bytesOriginais = anexoControlador.obterDocBytesOriginais(anexoVo.getIdDocumentoMesaVirtual(),
					idDocumentoAssinatura, processo.getIdCliente());

			byte[] bytesParaPersistir = escolherBytesParaPersistir(bytesOriginais,
					() -> anexoControlador.obterDocModificado(anexoVo.getIdDocumentoMesaVirtual(),
							idDocumentoAssinatura, processo.getIdCliente()));

			// Mesa virtual documents are stored as a base64 PDF data URL.
			anexoBuilder.append("data:application/pdf;base64,")
					.append(Base64.getEncoder().encodeToString(bytesParaPersistir));
		} else {
			anexoBuilder.append(anexoVo.getAnexo());
		}
		// Content is written using the client's file directory, which gravar and atualizar checked
		// before calling.
		anexo.setAnexo(anexoBuilder.toString(), parametro.getDiretorioArquivo());
		anexo.setExcluido(false);
		anexo.setSinalizado(anexoVo.getSinalizar() != null && anexoVo.getSinalizar());

		if (anexoVo.getDescricao().equals(DESCRICAO_REFERENCIA)) {
			anexo.setPaginado(false);
		} else {
			anexo.setPaginado(anexoVo.getPaginar());
		}

		// The page count is read by decoding the base64 part after the first comma of the upload's
		// data URL.
		if (anexo.getMime().contains("pdf")) {
			Integer qtdPaginas = PDFUtil
					.obterQuantidadePaginas(Base64.getDecoder().decode(anexoVo.getAnexo().split(",")[1]));
			anexo.setQuantidadepaginas(qtdPaginas);
		}
		anexo.setModeloDocumento(anexoVo.getModeloDocumento());
		anexo.setVisualizaWeb(true);
		return processoDao.gravar(anexo);
	}

	/**
	 * Em PDFs ja assinados persiste os bytes originais, preservando a
	 * assinatura. Em PDFs nao assinados, usa os bytes modificados.
	 */
	public static byte[] escolherBytesParaPersistir(byte[] bytesOriginais,
			Supplier<byte[]> bytesModificados) {
		// The supplier is called only when the original has no signature, so the modified version
		// is not fetched for signed PDFs.
		return PdfAssinaturaGuard.possuiAssinatura(bytesOriginais) ? bytesOriginais : bytesModificados.get();
	}

	/**
	 * Codigo sequencial da proxima assinatura do anexo: maior codigo existente + 1
	 * (1 se nao houver nenhuma).
	 */
	static int proximoCodigoAssinatura(List<ProcessoAnexoAssinaturaModel> assinaturas) {
		// Null codes are ignored: codes 1, 3 and null give 4, and an empty list gives 1.
		return assinaturas.stream().map(ProcessoAnexoAssinaturaModel::getCodigo).filter(Objects::nonNull)
				.max(Integer::compare).orElse(0) + 1;
	}

	/**
	 * Garante que o anexo existe, nao esta excluido e pertence ao processo
	 * informado.
	 */
	static void exigirAnexoDoProcesso(ProcessoAnexoModel anexo, ProcessoModel processo) {
		// gravar reports this exception as a corrupted-file error and atualizar as an unexpected
		// error; both roll back.
		if (anexo == null || Boolean.TRUE.equals(anexo.getExcluido()) || anexo.getProcesso() == null
				|| !anexo.getProcesso().getIdProcesso().equals(processo.getIdProcesso())) {
			throw new TramitacaoProcessoBusinessException("Anexo nao encontrado.");
		}
	}

	private ProcessoAnexoModel atualizarAnexoExistente(ProcessoDAO processoDao, AnexoOcorrenciaVO anexoVo,
			Integer codigoAnexo, ProcessoModel processo, ProcessoOcorrenciaModel ocorrencia, ParametroModel parametro) {
		// An existing attachment keeps its stored content; only its page count, code and signal
		// flag change.
		ProcessoAnexoModel anexo = processoDao.buscarProcessoAnexoPorIdProcessoAnexo(anexoVo.getId());
		exigirAnexoDoProcesso(anexo, processo);
		if (anexo.getMime().contains("pdf")) {
			Integer qtdPaginas = PDFUtil.obterQuantidadePaginas(
					Base64.getDecoder().decode(anexo.getAnexo(parametro.getDiretorioArquivo()).split(",")[1]));
			anexo.setQuantidadepaginas(qtdPaginas);
		}
		// Only an attachment already belonging to this occurrence is renumbered; one from another
		// occurrence keeps its code.
		if (anexo.getProcessoOcorrencia().getIdProcessoOcorrencia()
				.equals(ocorrencia.getIdProcessoOcorrencia())) {
			anexo.setCodigo(codigoAnexo);
		}
		anexo.setSinalizado(anexoVo.getSinalizar() != null && anexoVo.getSinalizar());
		return processoDao.gravar(anexo);
	}

	private ProcessoAnexoModel processarAssinatura(ProcessoDAO processoDao, ProcessoAnexoModel anexo,
			ProcessoOcorrenciaModel ocorrencia, ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal,
			BrasaoModel brasao, String urlConsultaAnexoAssinado, ParametroModel parametro, Conexao conexao,
			OcorrenciaProcessoVO ocorrenciaVo, AnexoOcorrenciaVO anexoVo) {
		// Trava o anexo para assinatura antes de ler as assinaturas ja existentes.
		new ProcessoAnexoDAO(conexao).travarParaAssinatura(anexo.getIdProcessoAnexo());
		// Signatures are read after the lock is taken. A user who already signed is skipped, and
		// the attachment is returned without a new signature.
		List<ProcessoAnexoAssinaturaModel> assinaturas = processoDao.listarAssinaturasAnexo(anexo.getIdProcessoAnexo());
		Boolean jaAssinou = assinaturas.stream()
				.anyMatch(a -> sessaoJwt.getIdUsuario().equals(a.getIdUsuarioCriador()));
		if (!jaAssinou) {
			ProcessoAnexoAssinaturaModel assinatura = new ProcessoAnexoAssinaturaModel();
			assinatura.setCodigo(proximoCodigoAssinatura(assinaturas));
			assinatura.setAnexo(anexo);
			assinatura.setProcessoOcorrencia(ocorrencia);
			assinatura.setEtapaProcesso(processo.getEtapaProcesso());
			// Three paths. The qualified flow applies when neither login nor certificate
			// identification is used and the attachment qualifies. Otherwise the signature row is
			// saved first, then signed by login (with the current decree), by certificate
			// identification (with the decree) or by certificate, and saved again with the result.
			boolean assinaturaLogin = Boolean.TRUE.equals(ocorrenciaVo.getAssinaturaLogin());
			boolean identificacaoPorCertificado = AssinaturaAnexoControlador.usarIdentificacaoPorCertificado(anexo,
					assinaturaLogin, ocorrenciaVo.getIdentificacaoPorCertificado());
			if (!assinaturaLogin && !identificacaoPorCertificado
					&& AssinaturaAnexoControlador.usarFluxoQualificado(anexo)) {
				// Fluxo qualificado: finaliza e grava a assinatura na mesma conexao.
				AssinaturaAnexoQualificadaControlador.finalizarEGravarNaTransacao(conexao, processoDao, parametro.getDiretorioArquivo(),
						assinatura, idAssinaturaPendenteDoAnexo(ocorrenciaVo, anexoVo), assinaturaBase64DoAnexo(ocorrenciaVo, anexoVo));
			} else {
				assinatura = processoDao.gravar(assinatura);
				if (assinaturaLogin) {
					ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao)
							.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
					assinatura.setArtigoDecretoAssinatura(decreto);
					assinatura = new AssinaturaAnexoControlador().assinarComLogin(this.sessaoJwt, processo,
							requerentePrincipal, assinatura, assinaturas, urlConsultaAnexoAssinado, anexo,
							parametro.getDiretorioArquivo(), brasao);
				} else if (identificacaoPorCertificado) {
					ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao)
							.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
					assinatura.setArtigoDecretoAssinatura(decreto);
					assinatura = new AssinaturaAnexoControlador().assinarComIdentificacaoPorCertificado(processo,
							requerentePrincipal, assinatura, assinaturas, urlConsultaAnexoAssinado, anexo,
							ocorrenciaVo.getCertificado(), parametro.getDiretorioArquivo(), brasao);
				} else {
					assinatura = new AssinaturaAnexoControlador().assinar(assinatura, processo, requerentePrincipal,
							anexo, ocorrenciaVo.getCertificado(), urlConsultaAnexoAssinado, assinaturas,
							parametro.getDiretorioArquivo(), brasao);
				}
				assinatura = processoDao.gravar(assinatura);
			}
		}
		return anexo;
	}

	/** An attachment of another process stops the deletion; the caller rolls back what was already deleted. */
	private void excluirAnexos(List<AnexoOcorrenciaVO> anexosExcluidos, ProcessoModel processo, ProcessoDAO processoDao) {
		// Ids that no longer exist are skipped, and each attachment's signatures are deleted
		// before the attachment.
		for (AnexoOcorrenciaVO anexoExcluido : anexosExcluidos) {
			ProcessoAnexoModel anexo = processoDao.buscarProcessoAnexoPorIdProcessoAnexo(anexoExcluido.getId());
			if (anexo != null) {
				exigirAnexoDoProcesso(anexo, processo);
				List<ProcessoAnexoAssinaturaModel> anexoAssinaturas = processoDao
						.listarAssinaturasAnexo(anexoExcluido.getId());
				anexoAssinaturas.stream().forEach(aa -> {
					processoDao.excluir(aa);
				});
				anexo.setAssinaturas(null);
				processoDao.excluir(anexo);
			}
		}
	}

	/**
	 * Modulus 11 check digit with weights 2 to 7 from the rightmost digit. For "123": 3×2 + 2×3 +
	 * 1×4 = 16, 16 % 11 = 5, and the digit is 11 − 5 = 6. Remainder 0 gives "1", remainder 1 gives
	 * "0", and null or blank input gives "".
	 */
	private String getDigit(String code) {
		if (code == null || code.isBlank()) {
			return "";
		}

		int resto = calcularDividendo(code, 2, 7) % 11;
		if (resto == 0) {
			return "1";
		} else if (resto == 1) {
			return "0";
		}
		return Integer.toString(11 - resto);
	}

	/**
	 * Weighted digit sum read right to left, with the weight cycling from lowerValue up to
	 * higherValue and back. With 2..7, the seventh digit from the right gets weight 2 again. A
	 * non-digit character throws NumberFormatException.
	 */
	private Integer calcularDividendo(String code, int lowerValue, int higherValue) {
		int dividendo = 0;
		int multiplicador = lowerValue;

		for (int i = code.length(); i > 0; i--) {
			dividendo += Integer.parseInt(Character.toString(code.charAt(i - 1))) * multiplicador++;

			if (multiplicador > higherValue) {
				multiplicador = lowerValue;
			}
		}

		return dividendo;
	}

	public List<AnexoVO> carregarAnexoListagem(UUID idProcesso) {
		// The client defaults to the session's PROCESSO client.
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		return carregarAnexoListagem(idProcesso, idClienteProcesso);
	}

	/**
	 * Lists attachments for the screen and flags those the session user already signed. Each
	 * attachment opens its own connection to read its signatures.
	 */
	public List<AnexoVO> carregarAnexoListagem(UUID idProcesso, UUID idClienteProcesso) {
		List<AnexoVO> anexosVo = new ArrayList<>();

		List<ProcessoAnexoModel> anexos = new ArrayList<>();
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			ProcessoModel processoModel = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			// For processes that move between entities the client filter is set to null, so the
			// DAO is asked for attachments without a client restriction.
			if (processoModel.getTramitaEntreEntidades() != null && processoModel.getTramitaEntreEntidades()) {
				idClienteProcesso = null;
			}

			anexos = processoDao.listarAnexo(idProcesso, idClienteProcesso);
		}

		for (ProcessoAnexoModel anexo : anexos) {
			Integer codOcorrencia = (anexo.getProcessoOcorrencia() != null) ? anexo.getProcessoOcorrencia().getCodigo()
					: null;
			AnexoVO anexoVo = new AnexoVO(anexo, null, codOcorrencia, null, false);

			try (Conexao conexao = new Conexao(sessaoJwt)) {
				List<ProcessoAnexoAssinaturaModel> assinaturas = new ProcessoDAO(conexao)
						.listarAssinaturasAnexo(anexo.getIdProcessoAnexo());
				// Without a session user the usuarioJaAssinou flag is left unset.
				if (sessaoJwt.getIdUsuario() != null) {
					Boolean jaAssinou = assinaturas.stream()
							.anyMatch(a -> sessaoJwt.getIdUsuario().equals(a.getIdUsuarioCriador()));
					anexoVo.setUsuarioJaAssinou(jaAssinou);
				}
			}

			anexosVo.add(anexoVo);
		}
		return anexosVo;
	}

	/**
	 * Collects every validation error rather than stopping at the first. Description and situation
	 * are required, finishing or indeferring is allowed only where the stage permits, and
	 * forwarding in internal processes needs a local and an author. Certificate and attachment
	 * checks run only for new occurrences made from a session, that is, with no occurrence id and
	 * no idCliente.
	 */
	public EsMensagens validarProcesso(OcorrenciaProcessoVO ocorrencia, TipoFluxoProcessoModel assunto,
			EtapaProcessoModel etapa, ParametroModel parametro, UUID idCliente,
			ArtigoDecretoAssinaturaModel decretoVigente, List<String> listaNomesAnexos) {
		EsMensagens esMensagens = new EsMensagens();

		if (ocorrencia.getDescricao() == null || ocorrencia.getDescricao().isBlank()) {
			esMensagens.adicionarNovoErro("Descrição é obrigatório.");
		}

		if (ocorrencia.getSituacao() == null) {
			esMensagens.adicionarNovoErro("Situação é obrigatório.");
		} else {
			if (SituacaoProcesso.CONCLUIDO.equals(ocorrencia.getSituacao())) {
				if (SimNao.N.equals(etapa.getConcluir())) {
					esMensagens.adicionarNovoErro("Etapa não permite concluir.");
				}
			} else if (SituacaoProcesso.CANCELADO.equals(ocorrencia.getSituacao())
					|| SituacaoProcesso.SUSPENSO.equals(ocorrencia.getSituacao())) {
				if (SimNao.N.equals(etapa.getIndefirir())) {
					esMensagens.adicionarNovoErro("Etapa não permite indefirir.");
				}
			}
		}

		if (validarLocalEAutor(ocorrencia, assunto)) {
			if (ocorrencia.getIdLocalTramitacao() == null) {
				esMensagens.adicionarNovoErro("Local é obrigatório.");
			}

			if (ocorrencia.getCodigoAutor() == null) {
				esMensagens.adicionarNovoErro("Autor é obrigatório.");
			}
		}

		if (ocorrencia.getIdProcessoOcorrencia() == null && idCliente == null) {
			validarCertificado(ocorrencia, etapa, esMensagens);
			validarAnexos(ocorrencia, etapa, assunto, parametro, decretoVigente, listaNomesAnexos, esMensagens);
		}

		return esMensagens;
	}

	/**
	 * Local and author are required only when forwarding (ENCAMINHADO) a non-extra occurrence in a
	 * process type marked internal.
	 */
	private boolean validarLocalEAutor(OcorrenciaProcessoVO ocorrencia, TipoFluxoProcessoModel assunto) {
		return SituacaoProcesso.ENCAMINHADO.equals(ocorrencia.getSituacao())
				&& !Boolean.TRUE.equals(ocorrencia.getOcorrenciaExtra()) && SimNao.S.equals(assunto.getInterno());
	}

	/**
	 * O anexo tem prioridade; cai no id/base64 da ocorrencia quando o anexo nao
	 * traz assinatura propria.
	 */
	static UUID idAssinaturaPendenteDoAnexo(OcorrenciaProcessoVO ocorrenciaVo, AnexoOcorrenciaVO anexoVo) {
		return (anexoVo != null && anexoVo.getIdAssinaturaPendente() != null) ? anexoVo.getIdAssinaturaPendente()
				: ocorrenciaVo.getIdAssinaturaPendente();
	}

	static String assinaturaBase64DoAnexo(OcorrenciaProcessoVO ocorrenciaVo, AnexoOcorrenciaVO anexoVo) {
		return (anexoVo != null && anexoVo.getAssinaturaBase64() != null) ? anexoVo.getAssinaturaBase64()
				: ocorrenciaVo.getAssinaturaBase64();
	}

	/**
	 * True se ha qualquer assinatura qualificada preparada (id pendente da
	 * ocorrencia ou de algum anexo). Usado para nao exigir certificado B64 nesse
	 * caso.
	 */
	static boolean temAssinaturaQualificadaPreparada(OcorrenciaProcessoVO ocorrencia) {
		if (ocorrencia.getIdAssinaturaPendente() != null) {
			return true;
		}
		return ocorrencia.getAnexos() != null && ocorrencia.getAnexos().stream()
				.anyMatch(anexo -> anexo.getIdAssinaturaPendente() != null);
	}

	/**
	 * Certificado B64 obrigatorio para identificacao por certificado sem
	 * assinatura com login, quando a etapa tentara assinar algum anexo.
	 */
	static boolean exigeCertificadoParaIdentificacao(OcorrenciaProcessoVO ocorrencia, EtapaProcessoModel etapa) {
		// A certificate is demanded only when signing will be attempted. Beyond that, certificate
		// identification must be chosen, login signing must be off, no certificate may have been
		// sent, and at least one attachment must be marked to sign.
		boolean assinaturaSeraTentada = etapa != null && ((SimNao.S.equals(etapa.getPermiteAssinatura()) && Boolean.TRUE.equals(ocorrencia.getAssinar())) || SimNao.S.equals(etapa.getObrigaAssinatura()));

		return Boolean.TRUE.equals(ocorrencia.getIdentificacaoPorCertificado())
				&& !Boolean.TRUE.equals(ocorrencia.getAssinaturaLogin())
				&& (ocorrencia.getCertificado() == null || ocorrencia.getCertificado().isBlank())
				&& assinaturaSeraTentada
				&& ocorrencia.getAnexos() != null
				&& ocorrencia.getAnexos().stream().anyMatch(a -> Boolean.TRUE.equals(a.getAssinar()));
	}

	/**
	 * Order matters. A sent certificate is decoded as an X.509 certificate and its validity window
	 * checked against now. With none sent, certificate identification may demand one. Otherwise,
	 * signing without login needs a certificate unless a qualified signature was prepared.
	 * Validity errors show the limit date as dd/MM/yyyy.
	 */
	private void validarCertificado(OcorrenciaProcessoVO ocorrencia, EtapaProcessoModel etapa, EsMensagens esMensagens) {
		if (ocorrencia.getCertificado() != null && !ocorrencia.getCertificado().isBlank()) {
			X509Certificate cert = null;
			byte[] encodedCert = Base64.getDecoder().decode(ocorrencia.getCertificado());
			try (ByteArrayInputStream inputStream = new ByteArrayInputStream(encodedCert)) {
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				cert = (X509Certificate) certFactory.generateCertificate(inputStream);

				if (cert != null) {
					try {
						cert.checkValidity();
					} catch (CertificateExpiredException e) {
						esMensagens.adicionarNovoErro("Certificado expirou em "
								+ TreatDate.getDate(cert.getNotAfter(), "dd/MM/yyyy") + ".");
					} catch (CertificateNotYetValidException e) {
						esMensagens.adicionarNovoErro("Certificado válido somente a partir de "
								+ TreatDate.getDate(cert.getNotBefore(), "dd/MM/yyyy") + ".");
					}
				}
			} catch (IOException e) {
				esMensagens.adicionarNovoErro("Erro ao montar certificado.");
			} catch (CertificateException e) {
				esMensagens.adicionarNovoErro("Erro ao montar certificado.");
			}
		} else if (exigeCertificadoParaIdentificacao(ocorrencia, etapa)) {
			esMensagens.adicionarNovoErro("Selecione o certificado digital para assinar com identificação por certificado.");
		} else if (ocorrencia.getAssinar() && !ocorrencia.getAssinaturaLogin()
				&& !temAssinaturaQualificadaPreparada(ocorrencia)) {
			esMensagens.adicionarNovoErro("Não foi selecionado nenhum certificado.");
		}
	}

	/**
	 * Rules for non-extra occurrences: an attachment when the stage requires one, at least one
	 * attachment marked to sign when signing is requested, and a current decree for signing with
	 * login. When the process type restricts file types, every attachment also needs an accepted
	 * format and a description, and each new upload must stay within the size limit.
	 */
	private void validarAnexos(OcorrenciaProcessoVO ocorrencia, EtapaProcessoModel etapa,
			TipoFluxoProcessoModel assunto, ParametroModel parametro, ArtigoDecretoAssinaturaModel decretoVigente,
			List<String> listaNomesAnexos,EsMensagens esMensagens) {
		// verifica se nao é ocorrencia extra
		if (!Boolean.TRUE.equals(ocorrencia.getOcorrenciaExtra())) {
			// validando obrigacao de conter ao menos um anexo
			if (etapa.getObrigaAnexo().equals(SimNao.S) && (ocorrencia.getAnexos() == null || ocorrencia.getAnexos().isEmpty())) {
				esMensagens.adicionarNovoErro("Anexo é obrigatório.");
			}

			// validando se ao menos um arquivo tem a assinatura marcada quando for
			// assinatura é solicitada
			if (ocorrencia.getAnexos() != null && !ocorrencia.getAnexos().isEmpty() && (Boolean.TRUE.equals(ocorrencia.getAssinar())
					|| Boolean.TRUE.equals(ocorrencia.getAssinaturaLogin()))) {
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
		if (assunto.getTipoArquivo() != null && ocorrencia.getAnexos() != null) {
			List<String> nomeAnexos = new ArrayList<>();
			if (listaNomesAnexos != null)
			{
				nomeAnexos = listaNomesAnexos;
			}
			String formatosAceitos = assunto.getTipoArquivo().getFormatoAceito().getFormato();
			for (AnexoOcorrenciaVO anexo : ocorrencia.getAnexos()) {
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

				if (anexo.getId() == null) {
					try (InputStream streamArquivo = new ByteArrayInputStream(anexo.getAnexo().getBytes());) {
						// The encoded length is divided by 1 MiB in long arithmetic, and the limit
						// is raised by 35% for base64 and rounded up. Example: a limit of 5
						// becomes 7, so 7.9 MiB of text (counted as 7) passes while 8 MiB fails.
						double tamanho = streamArquivo.available() / MEGABYTE;
						int tamanhoMaximo = parametro != null && parametro.getTamanhoMaximoArquivo() != null
								? parametro.getTamanhoMaximoArquivo().intValue()
								: TAMANHO_PADRAO_ARQUIVO;
						// converte de binario para base64 temos um aumento de 35%
						tamanhoMaximo = (int) Math.ceil(tamanhoMaximo * 1.35);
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
	 * Loads a cadastral change request for review. It returns the process of this client, its
	 * principal requester, the requester's current record from the shared person base (read on a
	 * connection opened with the true flag) and the attachments with the client's file directory.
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
				pessoa = new PessoaDAO(conexao2).buscarPessoaPorCpfCnpj(requerentePrincipal.getCpfCnpj());
			}
			// recuperando o anexos
			anexos = new ProcessoDAO(conexao).buscarProcessoAnexoPorIdProcesso(idProcesso);
			formulario.setProcesso(new ProcessoVO(processo, requerentePrincipal));
		}
		
		if (pessoa != null) {
			formulario.setPessoa(new PessoaScpVO(pessoa));
		}
		formulario.setAnexos(anexos.stream()
				.map(anexo -> new AnexoVO(anexo, null, parametro.getDiretorioArquivo(), null, null))
				.collect(Collectors.toList()));

		return formulario;
	}

	/**
	 * Approves the request. It marks the process efetivado, copies the requester's data into the
	 * person records through atualizarPessoa, saves the process and sends the confirmation e-mail
	 * on a new thread. atualizarPessoa commits on its own connection before this method saves the
	 * process.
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
						// The e-mail runs on a separate thread, so its outcome is not reported in
						// esMensagens.
						Thread newThread = new Thread(() -> {
							EnvioEmailControlador controlador = new EnvioEmailControlador(sessaoJwt);
							controlador.enviarEmailAlteracaoCadastral(processo, requerentePrincipal, configEmail);
						});

						newThread.start();
					}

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
	 * Rejects the request by finishing the process as indeferido and CANCELADO at the current
	 * time. When an e-mail configuration and a requester address exist, it e-mails the requester
	 * and adds that call's messages to the result before the commit.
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
	 * Electronic acceptance of a process. Another client's process is accepted when its flow moves
	 * between entities with this client, or when the process is flagged to move between entities.
	 * If the current occurrence is in the process's current stage, it receives the acceptance
	 * time, and an earlier acceptance produces a refresh message. Otherwise, a process with no
	 * non-extra occurrence gets an opening occurrence (AGUARDANDO, current, already accepted) with
	 * the next code. In any other case nothing is written and success is still reported.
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
				Optional<ProcessoOcorrenciaModel> ocorrenciaVigente = ocorrencias.stream()
						.filter(o -> o.getVigente()).findFirst();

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
					if (ocorrenciasEtapas.isEmpty()) {
						// coloca uma ocorrencia de abertura se ela não tiver criado uma ocorrencia de
						// aceite
						ProcessoOcorrenciaModel ocorrencia = new ProcessoOcorrenciaModel();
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

	/**
	 * Rejection only sets aceiteEletronico to false and saves; occurrences are left untouched.
	 */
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
	 * Uses the client of the TIPO_FLUXO_PROCESSO table to check who owns the stage's flow.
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
	 * Reopening offers only AGUARDANDO and ENCAMINHADO, and only for stages of a flow owned by
	 * this client; otherwise the list is empty.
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
	 * Situations offered in a stage, in this order: AGUARDANDO, CANCELADO (when the stage allows
	 * indeferring), CONCLUIDO (when it allows finishing), ENCAMINHADO, SUSPENSO (when it allows
	 * indeferring). They are offered when the flow belongs to the client, moves between entities
	 * with it, or the stage is for all locals. An unknown stage gives an empty list.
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
			tramitaEntreEntidades = tramitaEntreEntidades || etapaAtual.getTodosLocais().equals(SimNao.S);

			if (etapaAtual.getTipoFluxoProcesso().getIdCliente().equals(idClienteTipoFluxo) || tramitaEntreEntidades) {
				retorno.add(new OpcaoParaSelect(SituacaoProcesso.AGUARDANDO.name(), SituacaoProcesso.AGUARDANDO.getDescricao()));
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

    /**
     * Buscar Ocorrencia para edição
     * @param idProcesso
     */
    public ProcessoOcorrenciaFormulario buscarOcorrenciaVigenteParaEdicao(UUID idProcesso) {

        // Returns an empty form when there is no current occurrence and null when the logged user
        // has no person. Editing is refused, with a warning, for accepted occurrences, for
        // occurrences created by the web requester and for occurrence 1. Otherwise it is allowed
        // for supervisors and for members of the local of the previous occurrence.
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        ProcessoOcorrenciaFormulario formulario = new ProcessoOcorrenciaFormulario();
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarOcorrenciaVigentePorIdProcesso(idProcesso);
            if (ocorrencia == null) {
                return formulario;
            }
            PessoaFormulario pessoaLogada = new PessoaControlador(this.sessaoJwt).buscarPorCpf(this.sessaoJwt.getCpf(), null);
            if(pessoaLogada == null) {
                return null;
            }
            //Não pode editar ocorrencia confirmado recebimento
            else if (ocorrencia.getDataAceiteEletronico() != null) {
                formulario.getEsMensagens().adicionarNovoAviso("Edição não permitida, destinatário confirmou o recebimento");
                return formulario;
            }
            // Não é possivel editar ocorrencia de requerente web
            else if(ocorrencia.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d")) ) {
                formulario.getEsMensagens().adicionarNovoAviso("Edição não permitida, ocorrência é de um requerente web");
                return formulario;
            }
            //Não é possivel editar a primeira ocorrencia do processo
            else if(ocorrencia.getCodigo().intValue() == 1) {
                formulario.getEsMensagens().adicionarNovoAviso("Edição não permitida, primeira ocorrência do processo");
                return formulario;
            }
            else {

                List<Integer> codigos = new ArrayList<>();
                Integer codOcorrenciaAnterior = ocorrencia.getCodigo().intValue() - 1;
                // The previous occurrence is looked up by code, so editing code 6 checks the local
                // of code 5.
                ProcessoOcorrenciaModel ocorrenciaAnterior = processoDao.buscarProcessoOcorrenciaProIdProcessoECodigo(idProcesso, codOcorrenciaAnterior);
                if(ocorrenciaAnterior.getLocalTramitacao() != null) {
                    List<LocalTramitacaoPessoaModel> pessoas = ocorrenciaAnterior.getLocalTramitacao().getPessoas();
                    codigos = pessoas.stream()
                            .map(p -> p.getPessoa().getCodigo())
                            .distinct()
                            .collect(Collectors.toList());
                }

                if (SimNao.S.equals(pessoaLogada.getPessoa().getSupervisor()) || codigos.contains(pessoaLogada.getPessoa().getCodigo())) {
                    ProcessoOcorrenciaVO retorno = new ProcessoOcorrenciaVO(ocorrencia);
                    List<AnexoVO> anexos = new ArrayList<AnexoVO>();
                    List<ProcessoAnexoModel> anexoList =  new ProcessoDAO(conexao).listarAnexoPorIdProcessoEIdProcessoOcorrencia(idProcesso,ocorrencia.getIdProcessoOcorrencia());

                    if(anexoList  != null) {
                        anexoList.stream().forEach(a -> {
                            //Se a lista de assinaturas do anexo não for nula quer dizer que o anexo está assinado
                            if(a.getAssinaturas()
                                    !=null
                                    && !a.getAssinaturas()
                                    .isEmpty()){
                                //Adiciona um anexo para cada assinatura, com o diretorio de arquivos do parametro do cliente
                                a.getAssinaturas()
                                        .forEach(as ->anexos
                                                .add(new AnexoVO(a,as,parametro
                                                        .getDiretorioArquivo(),null,null)));
                            }else {
                                //Sem assinaturas o anexo não está assinado, portanto é adicionado sem assinatura.
                                anexos.add(new AnexoVO(a,null,parametro
                                        .getDiretorioArquivo(),null,null));
                            }
                        });
                        retorno.setAnexos(anexos);
                    }
                    retorno.setNomeUsuarioCriador(new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador()));
                    retorno.setNomeUsuarioAtualizador(new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioAtualizador()));
                    formulario.setRetorno(retorno);
                }
                else {
                    formulario.getEsMensagens().adicionarNovoAviso("O usuário logado não é o supervisor, responsável ou suplente.");
                }
            }

        }
        return formulario;
    }
    /**
     * Excluir Processo Ocorrencia
     * @param idOcorrencia
     * @param motivo
     * @return
     */
    public EsMensagens excluirOcorrencia(UUID idOcorrencia, String motivo, Boolean exibirMotivoParaRequerenteExterno) {

        // Deletes an occurrence. It hard-deletes the occurrence's attachment signatures and
        // attachments and keeps the occurrence itself as EXCLUIDO, with the reason as description
        // and no document. The previous non-extra occurrence becomes current again, and the
        // process's situation and stage are restored from it. Everything runs in one transaction,
        // and any failure rolls back with a generic message.
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            EsMensagens esMensagens = new EsMensagens();
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarProcessoOcorrenciaPorIdProcessoOcorrencia(idOcorrencia);
            UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
            ProcessoModel processoOcorrencia = ocorrencia != null ? processoDao.buscarProcessoPorIdProcesso(ocorrencia.getProcesso().getIdProcesso()) : null;
            if (processoOcorrencia == null || !processoOcorrencia.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            }
            UUID idProcesso = ocorrencia.getProcesso().getIdProcesso();
            try {
                conexao.beginTransaction();

                //Deletando anexo (s) vinculado a ocorrencia
                List<ProcessoAnexoAssinaturaModel> anexoAssinaturas = processoDao.listarProcessoAnexoAssinaturaPorIdProcessoOcorrencia(ocorrencia.getIdProcessoOcorrencia());
                anexoAssinaturas.stream().forEach(aa -> processoDao.excluir(aa));

                List<ProcessoAnexoModel> anexos =  processoDao.listarAnexoPorIdProcessoEIdProcessoOcorrencia(idProcesso,ocorrencia.getIdProcessoOcorrencia());
                anexos.stream().forEach(a -> {
                    a.setAssinaturas(null);
                    processoDao.excluir(a);
                });

                //Excluindo documento da ocorrencia e atualizando o status para excluído (soft delete)
                ocorrencia.setDocumento(null);
                ocorrencia.setDescricao(motivo);
                ocorrencia.setSituacao(SituacaoProcesso.EXCLUIDO);
                ocorrencia.setVigente(false);
                ocorrencia.setExibirMotivo(exibirMotivoParaRequerenteExterno);
                processoDao.gravar(ocorrencia);

                ProcessoOcorrenciaModel ocorrenciaAnterior = processoDao.buscarProcessoOcorrenciaAnteriorProIdProcessoECodigoDiferenteDeOcorrenciaExtra(idProcesso,ocorrencia.getCodigo());
                // The process is taken from the previous occurrence's model, so the situation and
                // stage are set on that instance before saving.
                ProcessoModel processo = ocorrenciaAnterior.getProcesso();
                processo.setSituacao(ocorrenciaAnterior.getSituacao());
                processo.setEtapaProcesso(ocorrenciaAnterior.getEtapaProcesso());
                processoDao.gravar(processo);

                ocorrenciaAnterior.setVigente(true);
                processoDao.gravar(ocorrenciaAnterior);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoExclusao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                e.printStackTrace();
                esMensagens.adicionarNovoErro("Ocorreu um erro inesperado");
            }

            return esMensagens;

        }
    }

    /**
     * Metodo que busca processos que estejam com 'situacao' Concluído ou Suspenso.
     * @param filter
     * @param orderby
     * @param take
     * @param skip
     * @return
     */
    public ArquivoPublicoFormularioListagem buscarProcessos(Integer skip, Integer take, String orderby, String filter) {
        // Lists this client's finished processes through buscarProcessoConcluidoSuspenso. The page
        // number is derived as in calculateCurrentPageNumber: skip 50 with take 25 gives page 3.
        ArquivoPublicoFormularioListagem formulario = new ArquivoPublicoFormularioListagem();
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
        Pagina<ProcessoModel> processos;
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            Integer numeroPaginaAtual = 1;
            if (take == null) {
                take = VariavelSistema.LINHAS_DA_TABELAS;
            }
            if (skip != null && skip > 0) {
                numeroPaginaAtual = skip / take + 1;
            }
            processos = processoDao.buscarProcessoConcluidoSuspenso(
                    idClienteProcesso, numeroPaginaAtual, take, orderby, filter
            );
        }
        formulario.setTotalCount(processos.getQuantidadeTotal());
        formulario.setData(buildConsultaProcessoVo(processos.getRegistros()));
        return formulario;
    }

    /**
     * Popula List ConsultaProcessoVO a partir de processos.
     * @param processos
     * @return
     */
    private List<br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO> buildConsultaProcessoVo(List<ProcessoModel> processos) {
        // One connection serves all rows, but each row still queries its principal requester.
        List<br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO> processosVo = new ArrayList<>();

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            if ( ! Objects.isNull(processos) && ! processos.isEmpty()) {
                processos.forEach(processo -> {
                    ProcessoRequerenteModel requerentePrincipal =
                            new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
                    processosVo.add(new br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO(processo, requerentePrincipal, null));
                });
            }
        }
        return processosVo;

    }

    /**
     * Voltando situação de um processo que estava concluido, cancelado ou suspenso.
     *
     * @param idProcesso
     * @param voltarOcorrenciaProcessoVO
     * @return
     */
    public EsMensagens voltarSituacao(UUID idProcesso, VoltarOcorrenciaProcessoVO voltarOcorrenciaProcessoVO) {
        // Reopens a CONCLUIDO, CANCELADO or SUSPENSO process. It retires the current occurrence,
        // clears the finish fields and recomputes the stage forecast from an earlier unfinished
        // non-extra occurrence. It then applies the situation and stage chosen in the form and
        // adds a current occurrence with the next code, described like "SITUAÇÃO DO PROCESSO
        // RETORNOU PARA ENCAMINHADO". The new occurrence copies the origin stage, sigilo and
        // internal flag from that earlier occurrence.
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
        UUID idClientePessoa = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);
            if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            } else if (!SituacaoProcesso.CONCLUIDO.equals(processo.getSituacao()) &&
                    !SituacaoProcesso.CANCELADO.equals(processo.getSituacao()) &&
                    !SituacaoProcesso.SUSPENSO.equals(processo.getSituacao())) {

                esMensagens.adicionarNovoErro("Processo em tramitação. Não é possível voltar a situação");
                return esMensagens;
            }

            List<ProcessoOcorrenciaModel> ocorrencias = processoDao.buscarProcessoOcorrenciaPorIdProcesso(idProcesso);
            ProcessoOcorrenciaModel ultimaOcorrencia = ocorrencias.stream()
                    .filter(o -> Boolean.TRUE.equals(o.getVigente()))
                    .findFirst()
                    .orElse(null);

            // The earlier occurrence is the first one, in the DAO's order, that is neither
            // finished nor extra.
            ProcessoOcorrenciaModel ocorrenciaAnterior = ocorrencias.stream()
                    .filter(o ->
                            !o.getSituacao().equals(SituacaoProcesso.CANCELADO) &&
                                    !o.getSituacao().equals(SituacaoProcesso.CONCLUIDO) &&
                                    !o.getSituacao().equals(SituacaoProcesso.SUSPENSO) &&
                                    !o.getOcorrenciaExtra()
                    )
                    .findFirst()
                    .orElse(null);

            conexao.beginTransaction();

            try {
                ultimaOcorrencia.setVigente(false);
                processoDao.gravar(ultimaOcorrencia);

                processo.setFinalizado(SimNao.N);
                processo.setIndeferido(SimNao.N);
                processo.setDataFinalizacao(null);
                processo.setDataPrevisaoEtapa(this.calcularDataPrevisaoTerminoEtapa(processo.getTipoProcesso().getIdTipoFluxoProcesso(), processo.getDataCriacao(), ocorrenciaAnterior.getEtapaProcesso()));
                processo.setSituacao(voltarOcorrenciaProcessoVO.getSituacao());
                EtapaProcessoModel etapa = new EtapaProcessoModel();
                // Only the id is set on a new stage object; no other stage data is loaded here.
                etapa.setIdEtapaProcesso(voltarOcorrenciaProcessoVO.getIdEtapaProcesso());
                processo.setEtapaProcesso(etapa);
                processo = processoDao.gravar(processo);

                ProcessoOcorrenciaModel ocorrencia = new ProcessoOcorrenciaModel();

                PessoaDAO pessoaDao = new PessoaDAO(conexao);
                PessoaModel pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, voltarOcorrenciaProcessoVO.getCodigoAutor());
                ocorrencia.setAutor(pessoa);
                voltarOcorrenciaProcessoVO.popularProcessoOcorrenciaModellAtravesDoFormulario(ocorrencia);
                ocorrencia.setCodigo(processoDao.buscarUltimoCodigoOcorrenciaPorIdProcesso(idProcesso).intValue() + 1);
                ocorrencia.setDescricao("SITUAÇÃO DO PROCESSO RETORNOU PARA " + voltarOcorrenciaProcessoVO.getSituacao().name());
                ocorrencia.setProcesso(processo);
                ocorrencia.setEtapaProcessoOrigem(ocorrenciaAnterior.getEtapaProcessoOrigem());
                ocorrencia.setSigilo(ocorrenciaAnterior.getSigilo());
                ocorrencia.setOcorrenciaInterna(ocorrenciaAnterior.getOcorrenciaInterna());
                ocorrencia.setDataOcorrencia(new Timestamp(System.currentTimeMillis()));
                ocorrencia.setOcorrenciaExtra(false);
                ocorrencia.setVigente(true);

                ocorrencia = processoDao.gravar(ocorrencia);

                if (!esMensagens.contemErro()) {
                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoProcessamento();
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

    /*
     * Administradores, supervisores ou pessoas do local de tramitação da ocorrência vigente
     */
    public boolean podeTramitar(UUID idProcesso, HttpServletRequest request) {

        // Both administrator roles may always move a process. Anyone else needs a person who is a
        // supervisor or belongs to the current occurrence's local. Any exception while checking
        // returns false.
        NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
        if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario) && !NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario)) {
            try (Conexao conexao = new Conexao(sessaoJwt)) {
                PessoaVO pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(), null);
                if (pessoa == null) {
                    return false;
                }

                List<Integer> codResponsaveis = new ArrayList<>();
                ProcessoOcorrenciaModel ocorrencia = new ProcessoDAO(conexao).buscarOcorrenciaVigentePorIdProcesso(idProcesso);
                if (ocorrencia != null && ocorrencia.getLocalTramitacao() != null && ocorrencia.getLocalTramitacao().getPessoas() != null) {
                    ocorrencia.getLocalTramitacao().getPessoas().stream()
                            .forEach(p -> codResponsaveis.add(p.getPessoa().getCodigo()));
                }

                // Denies only when supervisor is N and the person is not in the local.
                if (SimNao.N.equals(pessoa.getSupervisor()) && !codResponsaveis.contains(pessoa.getCodigo())) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Menu de tramitação necessário atender um dos critérios:
     * 1) O papel do usuário tem que ser ADMINISTRADOR ou ADMINISTRADOR_SELTEBEX;
     * 2) Pessoa do usuário logado ser supervisor;
     * 3) Pessoa do usuário logado vinculada ao local de tramitação da ocorrência vigente;
     *
     * @param idProcesso
     * @return
     */
    public EsMensagens validaTramitacao(UUID idProcesso, HttpServletRequest request) {
        // A refusal is reported as a warning, not as an error.
        EsMensagens esMensagens = new EsMensagens();
        if(!podeTramitar(idProcesso, request)) {
            esMensagens.adicionarNovoAviso("O usuário logado não é o destinatário, responsável ou suplente.");
        }
        return esMensagens;
    }

    /**
     * Alterar nivelUrgencia de um processo.
     *
     * @param idProcesso
     * @param nivelUrgencia
     */
    public EsMensagens alterarNivelUrgencia(UUID idProcesso, NivelUrgencia nivelUrgencia, HttpServletRequest request) {
        // Without a session user, the integration login is used. The permission check runs before
        // the connection opens. A process with no current occurrence ends in the catch and reports
        // "Erro ao atualizar nível de  urgência".
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = null;
        if (this.sessaoJwt.getIdUsuario() != null) {
            usuarioConexao = this.sessaoJwt;
        }else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        if(!podeTramitar(idProcesso, request)) {
            esMensagens.adicionarNovoErro("Usuário sem permissão para alterar nível de urgência.");
            return esMensagens;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarOcorrenciaVigentePorIdProcesso(idProcesso);
            try {
                conexao.beginTransaction();

                ocorrencia.setNivelUrgencia(nivelUrgencia);
                ocorrencia = processoDao.gravar(ocorrencia);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoAtualizacao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro ao atualizar nível de  urgência");
            }

        }
        return esMensagens;
    }

    /**
     * Returns null when the process has no current occurrence or the occurrence has no urgency.
     */
    public NivelUrgencia obterNivelUrgencia(UUID idProcesso) {
        UsuarioLogado usuarioConexao = null;
        if (sessaoJwt.getIdUsuario() != null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarOcorrenciaVigentePorIdProcesso(idProcesso);

            if (ocorrencia == null || ocorrencia.getNivelUrgencia() == null) {
                return null;
            }
            return ocorrencia.getNivelUrgencia();
        }
    }

    public Boolean validaProcessoSigiloso(ProcessoModel processo, String cpfCnpjRequerente,
            PessoaVO pessoaLogada, NivelDeAutoridadePapel papelUsuarioLogado, Conexao conexao) {

        TipoFluxoProcessoModel tipoProcesso = processo.getTipoProcesso();

        if (tipoProcesso.getSigiloso().equals(SimNao.S)) {

            List<Integer> codResponsaveis = new ArrayList<>();
            boolean usuarioPodeVisualizar = false;

            List<ProcessoOcorrenciaModel> ocorrencias = new ProcessoDAO(conexao)
                    .buscarProcessoOcorrenciaPorIdProcesso(processo.getIdProcesso());
            ocorrencias.forEach(o -> {
                if(o.getLocalTramitacao() != null && o.getLocalTramitacao().getPessoas() != null){
                    o.getLocalTramitacao().getPessoas().stream().forEach(p -> {
                        if (QuemVisualizaProcessoSigiloso.TODOS_LOCAL.equals(tipoProcesso.getQuemVisualizaProcessoSigiloso())
                            || p.getTipo().getIdTipoPessoaTramitacao().equals(1)) {
                            codResponsaveis.add(p.getPessoa().getCodigo());
                        }
                    });
                }
            });

            if (QuemVisualizaProcessoSigiloso.ADMINISTRADOR.equals(tipoProcesso.getQuemVisualizaProcessoSigiloso())) {
                if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {
                    usuarioPodeVisualizar = true;
                }
            }

            if (pessoaLogada != null) {
                if (codResponsaveis.contains(pessoaLogada.getCodigo())) {
                    usuarioPodeVisualizar = true;
                }
            }

            if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuarioLogado)) {
                if (pessoaLogada == null || (!pessoaLogada.getCpfCnpj().equals(cpfCnpjRequerente)
                        && SimNao.N.equals(pessoaLogada.getSupervisor()) && SimNao.N.equals(pessoaLogada.getFiscal())
                        && !usuarioPodeVisualizar)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Partial-secrecy viewer rule. It passes for roles at or above ADMINISTRADOR in the enum's
     * declaration order, for members of the current occurrence's local, for the creator of any
     * occurrence, for the requester by CPF/CNPJ, and for supervisors and fiscais.
     */
    public Boolean validaSigiloParcialProcesso(List<ProcessoOcorrenciaModel> ocorrencias,
            ProcessoOcorrenciaModel ocorrenciaVigente, String cpfCnpjRequerente,
            PessoaVO pessoaLogada, NivelDeAutoridadePapel papelUsuarioLogada) {

        boolean usuarioPodeVisualizar = false;
        List<Integer> codResponsaveis = new ArrayList<>();
        boolean participouTramitacaoSigilosa = false;

        if (ocorrenciaVigente != null && ocorrenciaVigente.getLocalTramitacao() != null && ocorrenciaVigente.getLocalTramitacao().getPessoas() != null) {
            ocorrenciaVigente.getLocalTramitacao().getPessoas().stream()
                    .forEach(p -> codResponsaveis.add(p.getPessoa().getCodigo()));
        }

        for (ProcessoOcorrenciaModel o : ocorrencias) {
            if (o.getIdUsuarioCriador().equals(sessaoJwt.getIdUsuario())) {
                participouTramitacaoSigilosa = true;
                break;
            }
        };

        if ((papelUsuarioLogada != null && papelUsuarioLogada.ordinal() >= NivelDeAutoridadePapel.ADMINISTRADOR.ordinal()) ||
                (pessoaLogada != null && codResponsaveis.contains(pessoaLogada.getCodigo())) ||
                participouTramitacaoSigilosa ||
                (pessoaLogada != null && pessoaLogada.getCpfCnpj().equals(cpfCnpjRequerente)) ||
                (pessoaLogada != null && SimNao.S.equals(pessoaLogada.getSupervisor())) ||
                (pessoaLogada != null && SimNao.S.equals(pessoaLogada.getFiscal()))) {
            usuarioPodeVisualizar = true;
        }

        return usuarioPodeVisualizar;
    }

    /**
     * Reloads the process. Returns true when the client's parameters disable partial secrecy or
     * the process is not partially secret. Otherwise it applies validaSigiloParcialProcesso with
     * the principal requester's CPF/CNPJ and the request's role, and returns false when there is
     * no current occurrence.
     */
    public boolean usuarioPodeVerSigiloParcial(ProcessoModel processoReferencia, PessoaVO pessoa, HttpServletRequest request) {
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoModel processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(processoReferencia.getIdProcesso());

            UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

            if (Boolean.TRUE.equals(parametro.getPermiteSigiloParcial()) &&
                    Boolean.TRUE.equals(processo.getSigiloParcial())) {

                List<ProcessoOcorrenciaModel> ocorrencias = processo.getOcorrencias();
                ProcessoOcorrenciaModel vigente = ocorrencias.stream().filter(ProcessoOcorrenciaModel::getVigente)
                        .findFirst().orElse(null);

                if (vigente != null) {
                    ProcessoRequerenteModel principal = processo.getRequerentes().stream().filter(r -> r.getPrincipal() == SimNao.S)
                            .findFirst().orElse(null);
                    String cpfCnpj = principal != null ? principal.getCpfCnpj() : null;

                    PermissaoControlador permissoesControlador = new PermissaoControlador(sessaoJwt);
                    NivelDeAutoridadePapel papel = permissoesControlador.verificarNivelAutoridadeUsuario(request);

                    if (Boolean.TRUE.equals(validaSigiloParcialProcesso(ocorrencias, vigente, cpfCnpj, pessoa, papel))) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as validaSigiloParcialProcesso, applied to the principal requester's data rather
     * than to secret occurrences; buscar uses it to hide the requester.
     */
    public Boolean validaSigiloDadosRequerente(List<ProcessoOcorrenciaModel> ocorrencias,
            ProcessoOcorrenciaModel ocorrenciaVigente, String cpfCnpjRequerente,
            PessoaVO pessoaLogada, NivelDeAutoridadePapel papelUsuarioLogada) {

        boolean usuarioPodeVisualizar = false;
        List<Integer> codResponsaveis = new ArrayList<>();
        boolean participouTramitacao = false;

        if (ocorrenciaVigente != null && ocorrenciaVigente.getLocalTramitacao() != null &&
                ocorrenciaVigente.getLocalTramitacao().getPessoas() != null) {
            ocorrenciaVigente.getLocalTramitacao().getPessoas().stream()
                    .forEach(p -> codResponsaveis.add(p.getPessoa().getCodigo()));
        }

        final UUID idUsuarioSessaoJwt = sessaoJwt.getIdUsuario();

        for (ProcessoOcorrenciaModel o : ocorrencias) {
            if (o.getIdUsuarioCriador().equals(idUsuarioSessaoJwt)) {
                participouTramitacao = true;
                break;
            }
        }

        if ((papelUsuarioLogada != null && papelUsuarioLogada.ordinal() >= NivelDeAutoridadePapel.ADMINISTRADOR.ordinal()) ||
                (pessoaLogada != null && codResponsaveis.contains(pessoaLogada.getCodigo())) ||
                participouTramitacao ||
                (pessoaLogada != null && pessoaLogada.getCpfCnpj().equals(cpfCnpjRequerente)) ||
                (pessoaLogada != null && SimNao.S.equals(pessoaLogada.getSupervisor())) ||
                (pessoaLogada != null && SimNao.S.equals(pessoaLogada.getFiscal()))) {
            usuarioPodeVisualizar = true;
        }
        return usuarioPodeVisualizar;
    }

    /**
     * Adds a requester to a process of this client. The city is replaced by the stored IBGE city
     * with the form's code, then the requester is saved and registered as a person through
     * PessoaControlador before a single commit.
     */
    public EsMensagens adicionarRequerente(UUID idProcesso, RequerenteVO requerenteVO, UUID idCliente) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = null;
        UUID idClienteProcesso = null;

        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
            idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

            if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            }

            ProcessoRequerenteModel requerente = requerenteVO.popularProcessoRequerenteModelAtravesDoFormulario(new ProcessoRequerenteModel());
            requerente.setProcesso(processo);

            conexao.beginTransaction();
            try {
                CidadeIbgeModel cidade = new CidadeIbgeDAO(conexao).buscarCidadesPorCodigoIbge(requerente.getCidade().getCodigoIbge());
                requerente.setCidade(cidade);

                requerente = new ProcessoRequerenteDAO(conexao).gravar(requerente);
                new PessoaControlador(sessaoJwt).cadastrarRequerente(requerente, idCliente);

                if (!esMensagens.contemErro()) {
                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoInsercao();
                } else {
                    conexao.rollbackTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro ao adicionar novo requerente");
            }
        }
        return esMensagens;
    }

    /**
     * Removes the requester with the given CPF/CNPJ from a process of this client. A CPF/CNPJ not
     * on the process reports "Requerente não encontrado.".
     */
    public EsMensagens removerRequerente(UUID idProcesso, String cpfCnpj, UUID idCliente) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = null;
        UUID idClienteProcesso = null;

        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
            idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoRequerenteDAO processoRequerenteDao = new ProcessoRequerenteDAO(conexao);
            ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

            if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            }

            ProcessoRequerenteModel processoRequerente = processoRequerenteDao.buscarProcessoRequerentePorIdProcessoECpfCnpj(idProcesso, cpfCnpj);
            if (processoRequerente == null) {
                esMensagens.adicionarNovoErro("Requerente não encontrado.");
                return esMensagens;
            }

            conexao.beginTransaction();
            try {
                processoRequerenteDao.excluir(processoRequerente);
                if (!esMensagens.contemErro()) {
                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoExclusao();
                } else {
                    conexao.rollbackTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro ao excluir requerente");
            }
        }
        return esMensagens;
    }

    private List<RequerenteVO> carregarRequerentesAdicionais(List<ProcessoRequerenteModel> processoRequerenteList) {
        return processoRequerenteList.stream().map(pr -> new RequerenteVO(pr)).collect(Collectors.toList());
    }

    /**
     * Counts processes in a mesa virtual folder for users allowed to tramitar and for either
     * administrator role. Everyone else gets null, not 0.
     */
    public Integer buscarQuantidadeProcessosPorPasta(UUID idMesaVirtualPasta, HttpServletRequest request) {
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);

        PermissaoControlador permissoesControlador = new PermissaoControlador(sessaoJwt);

        NivelDeAutoridadePapel papelUsuario = permissoesControlador.verificarNivelAutoridadeUsuario(request);

        boolean ehAdministradorEqp = false;
        if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
            ehAdministradorEqp = true;
        }

        PessoaVO pessoa = null;
        if (!ehAdministradorEqp) {
            pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
        }

        if ((pessoa != null && SimNao.S.equals(pessoa.getTramitar())) || NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)
                || NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario)) {
            Integer codigoPessoaLogada = pessoa != null ? pessoa.getCodigo() : null;
            String cpfCnpjPessoaLogada = pessoa != null ? pessoa.getCpfCnpj() : null;
            boolean supervisorOuFiscal = pessoa != null ? (SimNao.S.equals(pessoa.getSupervisor()) || SimNao.S.equals(pessoa.getFiscal())) : false;

            try (Conexao conexao = new Conexao(sessaoJwt)) {
                Integer count = new ProcessoDAO(conexao).quantidadeProcessosPorPasta(idClienteProcesso, idMesaVirtualPasta,
                        papelUsuario, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisorOuFiscal,
                        sessaoJwt.getIdUsuario());
                return count;
            }
        }

        return null;
    }

    /**
     * Forecast end of a stage, measured from process creation: it adds the maximum times of the
     * given stage and of every stage with a higher sequence. Example: sequences 1, 2, 3 with times
     * 5, 3 and 4 and the current stage at 2 give creation + 7.
     */
    private Timestamp calcularDataPrevisaoTerminoEtapa(UUID idTipoFluxoProcesso, Timestamp dataCriacaoProcesso,
            EtapaProcessoModel etapaAtual) {
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            List<EtapaProcessoModel> etapas = new TipoFluxoProcessoDAO(conexao)
                    .listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

            Integer diasProFimEtapa = etapas.stream().mapToInt(etapa -> {
                return etapaAtual.getSequencia().intValue() <= etapa.getSequencia().intValue()
                        ? etapa.getTempoMaximo().intValue() : 0;
            }).sum();

            return new Timestamp(TreatDate.adicionaDiasToDate(dataCriacaoProcesso, diasProFimEtapa).getTime());
        }
    }

    /**
     * Generates the authentication code from the number "codigo/exercicio", the control text and
     * the current time, saves it on the process in its own transaction and returns it. On any
     * failure it rolls back and returns null.
     */
    public String insereAtuenticacao(ProcessoModel processo, String controle, UUID idCliente) {
        UsuarioLogado usuarioConexao = null;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            conexao.beginTransaction();
            try {
                String numeroProcesso = processo.getCodigo() + "/" + processo.getExercicio();
                processo.setCodigoAutenticacao(getCodigoAutenticacao(numeroProcesso, controle, new Date()));

                processo = processoDao.gravar(processo);
                conexao.commitTransaction();
                return processo.getCodigoAutenticacao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                return null;
            }
        }
    }

    /**
     * Produces one character per pair of input characters. The text is number + control + the date
     * as dd/MM/yyyy-hh:mm:ss (12-hour clock), padded with "W" to an even length. Each pair's char
     * codes are summed and taken modulo the key length, and that position (1-based, with 0 raised
     * to 1) selects a key character. Example: 29 input characters pad to 30 and yield 15.
     * Remainders 0 and 1 pick the same character.
     */
    public String getCodigoAutenticacao(String numeroProcesso, String controle, Date data) {
        String chave = "2MT539QERBU7PASFG8HJZ4XCV";
        String palavraUnica = null;
        String codigoAutenticacao = "";
        int j = 0;
        int resto = 0;
        int tamanho = 0;

        palavraUnica = numeroProcesso + controle + new SimpleDateFormat("dd/MM/yyyy-hh:mm:ss").format(data);

        tamanho = palavraUnica.length();

        resto = (int) (tamanho % 2);
        if (resto != 0) {
            palavraUnica = palavraUnica + "W";
        }

        tamanho = (int) palavraUnica.length() / 2;

        for (int i = 1; i <= tamanho; i++) {
            char letra = palavraUnica.charAt((i * 2) - 2);
            j = (int) letra;
            letra = palavraUnica.charAt((i * 2) - 1);
            j = j + (int) letra;

            resto = (int) (j % chave.length());
            if (resto == 0) {
                resto++;
            }
            codigoAutenticacao += chave.charAt(resto - 1);

        }

        return codigoAutenticacao;
    }

    /**
     * Rows come back as Object arrays of codigo, exercicio and situacao; null cells stay null.
     */
    private List<ProcessoAgrupadoTipoFluxoVO> buscarProcessoAgrupadoTipoFluxoPorCpfCnpjEIdTipoFluxo(
            String cpfCnpj, String idTipoFluxo, Conexao conexao) {

        List<ProcessoAgrupadoTipoFluxoVO> listProcessoAgrupadoTipoFluxo = new ArrayList<>();

        for (Object retorno : new ProcessoDAO(conexao).buscarProcessoAbertoPorCpfCnpjEIdTipoFluxo(cpfCnpj, idTipoFluxo)) {
            Object[] vetor = (Object[]) retorno;
            Integer codigo = vetor[0] != null ? Integer.parseInt(vetor[0].toString()) : null;
            Integer exercicio = vetor[1] != null ? Integer.parseInt(vetor[1].toString()) : null;
            String situacao = vetor[2] != null ? vetor[2].toString() : null;

            listProcessoAgrupadoTipoFluxo.add(new ProcessoAgrupadoTipoFluxoVO(codigo, exercicio, situacao));
        }

        return listProcessoAgrupadoTipoFluxo;
    }

    /**
     * Lookup keyed by an access key; a key with no matching parameter returns null. Otherwise each
     * row (type id, description, total) is combined with its open processes for that CPF/CNPJ into
     * one group, and the groups are serialized to JSON. An exception is only printed, and the
     * groups built up to that point are still returned.
     */
    public String buscarTipoProcessoAbertoPorCpfCnpj(UUID chaveAcesso, String cpfCnpj) {
        Gson gson = new Gson();
        List<TipoFluxoProcessoAgrupadoVO> listTipoFluxoProcessoAgrupado = new ArrayList<>();
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            ParametroModel parametro = (new ParametroControlador()).retornarParametro(chaveAcesso, conexao);
            if (parametro == null) {
                return null;
            }

            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            for (Object retorno : processoDAO.buscarTipoProcessoAbertoPorCpfCnpj(cpfCnpj)) {
                Object[] vetor = (Object[]) retorno;
                String idTipoDeProcesso = vetor[0] != null ? vetor[0].toString() : null;
                String descricao = vetor[1] != null ? vetor[1].toString() : null;
                Integer total = vetor[2] != null ? Integer.parseInt(vetor[2].toString()) : null;
                List<ProcessoAgrupadoTipoFluxoVO> listProcessoAgrupadoTipoFluxo = new ArrayList<>();
                listProcessoAgrupadoTipoFluxo = this.buscarProcessoAgrupadoTipoFluxoPorCpfCnpjEIdTipoFluxo(cpfCnpj, idTipoDeProcesso, conexao);
                TipoFluxoProcessoAgrupadoVO tipoFluxoProcessoAgrupado = new TipoFluxoProcessoAgrupadoVO(idTipoDeProcesso, descricao, total, listProcessoAgrupadoTipoFluxo);
                listTipoFluxoProcessoAgrupado.add(tipoFluxoProcessoAgrupado);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gson.toJson(listTipoFluxoProcessoAgrupado);
    }

    /**
     * The next occurrence code is the stored last code plus one, so last 5 gives 6. Nothing is
     * stored here, so the code is not reserved.
     */
    public Integer codigoProximaOcorrencia(UUID idCliente, UUID idProcesso) {
        UsuarioLogado usuarioConexao = null;
        Integer codigoOcorrencia = 0;
        if (idCliente == null) {
            usuarioConexao = this.sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            codigoOcorrencia = processoDAO.buscarUltimoCodigoOcorrenciaPorIdProcesso(idProcesso).intValue() + 1;
        }

        return codigoOcorrencia;
    }

    /**
     * Renders a document template for signing before the occurrence exists. A temporary occurrence
     * carries the form's date, forecast and description and, when a local is given, that local's
     * first responsible person. MontarDocumento fills the template with the process, the principal
     * requester and the stages in sequence order, scoped to the PESSOA client.
     */
    public ModeloDocumentoParaAssinaturaVO gerarDocumentoParaAssinatura(UUID idCliente, ModeloDocumentoParaAssinaturaVO modeloDocumentoParaAssinaturaVO) {
        UsuarioLogado usuarioConexao = null;
        UUID idClientePessoa = null;
        String documentoConteudo = null;
        if (idCliente == null) {
            usuarioConexao = this.sessaoJwt;
            idClientePessoa = (new ComumControlador()).idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClientePessoa = (new ComumControlador()).idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            ProcessoModel processo = processoDAO.buscarProcessoPorIdProcesso(modeloDocumentoParaAssinaturaVO.getIdProcesso());
            List<EtapaProcessoModel> etapas = processo.getTipoProcesso().getEtapas();
            etapas = Ordenador.ordenarAsc(etapas, new String[]{"sequencia"});
            ProcessoRequerenteDAO processoRequerenteDAO = new ProcessoRequerenteDAO(conexao);
            ProcessoRequerenteModel requerente = processoRequerenteDAO.buscarProcessoRequerentePrincipalPorIdProcesso(modeloDocumentoParaAssinaturaVO.getIdProcesso());
            ProcessoOcorrenciaVO ocorrenciaVO = new ProcessoOcorrenciaVO();
            ocorrenciaVO.setDataOcorrencia(modeloDocumentoParaAssinaturaVO.getDataOcorrencia());
            ocorrenciaVO.setDataPrevisao(modeloDocumentoParaAssinaturaVO.getDataPrevisaoOcorrencia());
            ocorrenciaVO.setDescricao(modeloDocumentoParaAssinaturaVO.getDescricaoOcorrencia());
            LocalTramitacaoModel localTramitacao = null;
            LocalTramitacaoVO localTramitacaoVO = null;
            if (modeloDocumentoParaAssinaturaVO.getIdLocalTramitacao() != null) {
                LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);
                localTramitacao = localTramitacaoDAO.buscarLocalTramitacaoPorIdLocalTramitacao(modeloDocumentoParaAssinaturaVO.getIdLocalTramitacao());
                localTramitacaoVO = new LocalTramitacaoVO();
                PessoaModel responsavel = new PessoaModel();
                // A local without people leaves the responsible as an empty PessoaModel.
                if (localTramitacao.getPessoas() != null) {
                    Iterator iterator = localTramitacao.getPessoas().iterator();

                    // the first person of the responsible type becomes the local's responsible
                    while(iterator.hasNext()) {
                        LocalTramitacaoPessoaModel pessoa = (LocalTramitacaoPessoaModel)iterator.next();
                        if (pessoa.getTipo().getIdTipoPessoaTramitacao() == LocalTramitacaoControlador.RESPONSAVEL) {
                            responsavel = pessoa.getPessoa();
                            break;
                        }
                    }
                }

                localTramitacaoVO.setResponsavel(responsavel);
                ocorrenciaVO.setLocal(localTramitacaoVO);
            }

            documentoConteudo = MontarDocumento.getDocumento(modeloDocumentoParaAssinaturaVO.getDocumento(), processo, requerente, ocorrenciaVO, etapas, this.sessaoJwt, idClientePessoa);
        }

        modeloDocumentoParaAssinaturaVO.setDocumento(documentoConteudo);
        return modeloDocumentoParaAssinaturaVO;
    }

    /**
     * Filters proposed file names and adds a warning for each removal. Names are removed when they
     * match a selected file, when they equal an existing attachment's name without extension, or
     * when they contain / \ ? : < > * " or |. Existing attachments are read with the integration
     * login, and a null idProcesso skips that check. The result follows HashSet order, not input
     * order.
     */
    public ArquivosComNomesValidosVO validarNomesArquivos(UUID idProcesso, ValidacaoNomesArquivosFormularioVO validacaoNomesArquivosFormularioVO) {
        ArquivosComNomesValidosVO arquivosComNomesValidosVO = new ArquivosComNomesValidosVO();
        EsMensagens esMensagens = new EsMensagens();
        List<String> nomesNovosArquivos = validacaoNomesArquivosFormularioVO.getNomesNovosArquivos();
        List<String> nomesArquivosSelecionados = validacaoNomesArquivosFormularioVO.getNomesArquivosSelecionados();
        List<ProcessoAnexoModel> anexosProcesso = new ArrayList<>();
        HashSet<String> nomesValidos = new HashSet<>();
        if (!nomesArquivosSelecionados.isEmpty()) {
            for (String nome : nomesNovosArquivos) {
                if (nomesArquivosSelecionados.contains(nome)) {
                    esMensagens.adicionarNovoAviso("Já existe um anexo selecionado com nome: ".concat(nome));
                } else {
                    nomesValidos.add(nome);
                }
            }
        } else {
            nomesValidos = new HashSet<>(nomesNovosArquivos);
        }

        if (idProcesso != null) {
            try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                anexosProcesso = processoDAO.buscarProcessoAnexoPorIdProcesso(idProcesso);
            }
        }

        if (!anexosProcesso.isEmpty()) {
            List<String> listaNomesAnexosExistentes = new ArrayList<>();

            for (ProcessoAnexoModel p : anexosProcesso) {
                listaNomesAnexosExistentes.add(p.getNome().split("\\.")[0]);
            }

            for (String nome : nomesNovosArquivos) {
                if (listaNomesAnexosExistentes.contains(nome)) {
                    esMensagens.adicionarNovoAviso("Já existe no processo um anexo com nome: ".concat(nome));
                    nomesValidos.remove(nome);
                }
            }
        }

        List<String> caracteresInvalidos = List.of("/", "\\", "?", ":", "<", ">", "*", "\"", "|");
        ArrayList<String> listNomes = new ArrayList<>(nomesValidos);

        // Iterates a copy so names can be removed from the set; a name with two forbidden
        // characters gets two warnings.
        for (String nome : listNomes) {
            for (String car : caracteresInvalidos) {
                if (nome.contains(car)) {
                    esMensagens.adicionarNovoAviso(nome.concat(" Contém caracter inválido: ").concat("'").concat(car).concat("'."));
                    nomesValidos.remove(nome);
                }
            }
        }

        arquivosComNomesValidosVO.setNomesValidos(new ArrayList<>(nomesValidos));
        arquivosComNomesValidosVO.setEsMensagens(esMensagens);
        return arquivosComNomesValidosVO;
    }

    /**
     * Reports an error when the current occurrence's local is deleted or owned by a client other
     * than the session's PROCESSO client. Calls without a session user, processes without a
     * current occurrence and occurrences without a local pass.
     */
    public EsMensagens validarLocalOcorrencia(UUID idProcesso) {
        EsMensagens esMensagens = new EsMensagens();
        if (this.sessaoJwt.getIdUsuario() == null) {
            return esMensagens;
        } else {
            UUID idCliente = (new ComumControlador()).idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);

            try (Conexao conexao = new Conexao(this.sessaoJwt)) {
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                ProcessoOcorrenciaModel ocorrenciaVigente = processoDAO.buscarOcorrenciaVigentePorIdProcesso(idProcesso);
                if (ocorrenciaVigente != null) {
                    if (ocorrenciaVigente.localExcluido()) {
                        esMensagens.adicionarNovoErro("O local da ocorrência vigente não pertence à entidade desta sessão.");
                    } else {
                        UUID idClienteLocalTramitacao = ocorrenciaVigente.getLocalTramitacao() != null ? ocorrenciaVigente.getLocalTramitacao().getIdCliente() : null;
                        if (idClienteLocalTramitacao != null && !idClienteLocalTramitacao.equals(idCliente)) {
                            esMensagens.adicionarNovoErro("O local da ocorrência vigente não pertence à entidade desta sessão.");
                        }
                    }
                }

                return esMensagens;
            }
        }
    }

    /**
     * Returns the ids of selected documents that cannot be added: those already inserted in the
     * process (checked only when idProcesso is given) and those whose name has a character from
     * the same forbidden set as validarNomesArquivos. The set keeps each id once, while every
     * reason still adds its own warning.
     */
    public ArquivosComNomesInvalidosVO validarNomesArquivosSelecionados(UUID idProcesso, ValidacaoNomesArquivosFormularioVO validacaoNomesArquivosFormularioVO) {
        ArquivosComNomesInvalidosVO arquivosComNomesInvalidosVO = new ArquivosComNomesInvalidosVO();
        EsMensagens esMensagens = new EsMensagens();
        List<DocumentoModel> listDocumentos = null;
        HashSet<UUID> idsArquivosInvalidos = new HashSet<>();

        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO;
            if (idProcesso != null) {
                documentoDAO = new DocumentoDAO(conexao);
                listDocumentos = documentoDAO.documentosJaInseridosNoProcessoPorIdProcessoEIdsDocumento(idProcesso, validacaoNomesArquivosFormularioVO.getIdsArquivosSelecionados().stream().map((id) -> {
                    return id.toString();
                }).collect(Collectors.toList()));
                if (listDocumentos != null && !listDocumentos.isEmpty()) {
                    for (DocumentoModel documento : listDocumentos) {
                        idsArquivosInvalidos.add(documento.getIdDocumento());
                        esMensagens.adicionarNovoAviso("Já existe um anexo selecionado com nome: ".concat(documento.getNome()));
                    }
                }
            }

            documentoDAO = new DocumentoDAO(conexao);
            listDocumentos = documentoDAO.buscarDocumentoPorListaIdDocumento(validacaoNomesArquivosFormularioVO.getIdsArquivosSelecionados());
            if (listDocumentos != null && !listDocumentos.isEmpty()) {
                List<String> caracteresInvalidos = List.of("/", "\\", "?", ":", "<", ">", "*", "\"", "|");

                for (DocumentoModel documento : listDocumentos) {
                    for (String caractere : caracteresInvalidos) {
                        if (documento.getNome().contains(caractere)) {
                            idsArquivosInvalidos.add(documento.getIdDocumento());
                            esMensagens.adicionarNovoAviso(documento.getNome().concat(" Contém caracter inválido: ").concat("'").concat(caractere).concat("'."));
                        }
                    }
                }
            }
        }

        arquivosComNomesInvalidosVO.setIdsArquivos(new ArrayList<>(idsArquivosInvalidos));
        arquivosComNomesInvalidosVO.setEsMensagens(esMensagens);
        return arquivosComNomesInvalidosVO;
    }

    /**
     * Finds a CPF/CNPJ's person id in the given client. It first reads the shared person record on
     * a connection opened with the true flag, then the client's person with that record's code,
     * and returns null when either is missing.
     */
    public UUID retornaIdPessoaDonaDoAnexoAcessoExterno(String cpfCnpj, UUID idCliente) {
        PessoaScpModel pessoaScp = null;

        try (Conexao conexao = new Conexao(this.sessaoJwt, true)) {
            ComumControlador comumControlador = new ComumControlador();
            pessoaScp = comumControlador.getPessoaScpPorCpf(cpfCnpj, conexao);
        }

        if (pessoaScp != null) {
            PessoaModel pessoa = null;

            try (Conexao conexao = new Conexao(this.sessaoJwt)) {
                PessoaDAO pessoaDAO = new PessoaDAO(conexao);
                pessoa = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idCliente, pessoaScp.getCodPessoa());
            }

            if (pessoa != null) {
                return pessoa.getIdPessoa();
            }

            return null;
        }

        return null;
    }

    /**
     * Renders an opening document template from the session alone, scoped to the session's PESSOA
     * client, since no process exists yet.
     */
    public ModeloDocumentoParaAssinaturaVO gerarDocumentoParaAssinaturaNaAbertura(ModeloDocumentoParaAssinaturaVO modeloDocumentoVO) {
        UUID idCliente = (new ComumControlador()).idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);
        String documentoConteudo = MontarDocumentoAbertura.getDocumentoParaAbertura(modeloDocumentoVO.getDocumento(), this.sessaoJwt, idCliente);
        modeloDocumentoVO.setDocumento(documentoConteudo);
        return modeloDocumentoVO;
    }

    /**
     * Works like retornaIdPessoaDonaDoAnexoAcessoExterno, except that a null CPF/CNPJ means the
     * session user's CPF. The client is the session's PESSOA client, and idCliente is used only
     * when that client id is null.
     */
    public UUID retornaIdPessoaDonaDoAnexo(String cpfCnpj, UUID idCliente) {
        PessoaScpModel pessoaScp = null;
        UUID idClientePessoa = (new ComumControlador()).idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);

        try (Conexao conexao = new Conexao(this.sessaoJwt, true)) {
            ComumControlador comumControlador = new ComumControlador();
            if (cpfCnpj == null) {
                pessoaScp = comumControlador.getPessoaScpPorCpf(this.sessaoJwt.getCpf(), conexao);
            } else {
                pessoaScp = comumControlador.getPessoaScpPorCpf(cpfCnpj, conexao);
            }
        }

        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            if (pessoaScp == null) {
                return null;
            }

            PessoaDAO pessoaDAO = new PessoaDAO(conexao);
            PessoaModel pessoa = null;
            if (idClientePessoa == null) {
                pessoa = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idCliente, pessoaScp.getCodPessoa());
            } else {
                pessoa = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, pessoaScp.getCodPessoa());
            }

            if (pessoa != null) {
                return pessoa.getIdPessoa();
            }

            return null;
        }
    }

}
