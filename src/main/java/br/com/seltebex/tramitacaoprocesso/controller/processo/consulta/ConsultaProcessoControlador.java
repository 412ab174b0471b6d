/*
 * Serves the process lookup and printing screens: a paged general search, the detail of one
 * process with its occurrences, an email that lists a person's process numbers, a lookup by
 * requester and process type, the PDF record sheet ("ficha") merged with its attachments, the
 * general-search report in several formats, and the analytic report of tramitações. Every method
 * works from the JWT session given to the constructor. When a client id is passed in, the method
 * connects as the integration user and resolves the client from that id; otherwise it uses the
 * session. Data flows from DAO queries, through per-process secrecy checks that can hide the
 * requester name, into VO lists that are returned or handed to report generators.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.AutenticidadeAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.ModificacoesAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.arquivo.ArquivoController;
import br.com.seltebex.tramitacaoprocesso.controller.cliente.ClienteController;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.ClienteVO;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ConsultaProcessoFormularioListagemFicha;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoOcorrenciaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.CalculadorAgregacoesAnalitico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.ContagemTramitacoesVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.FiltroSigiloParcialAnalitico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.MontadorTramitacaoAnalitica;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.PermissaoAnaliticoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.PermissaoRelatorioAnalitico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.RelatorioAnaliticoSaida;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.RelatorioAnaliticoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.TramitacaoAnaliticaVO;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoDetalhamentoRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoRelatorioPesquisaGeral;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnaliticoQueryBuilder;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoLocalModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.text.StringEscapeUtils;

public class ConsultaProcessoControlador {

	/**
	 * Used as the connection user, as the source of the logged CPF and user id, and as the
	 * constructor argument for every collaborating controller. Methods that call getCpf() directly
	 * need it non-null: the detail lookup, the non-analytic and analytic printing, the count and
	 * the permission check. The ficha is the only method that tests it for null before use.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;

	
	public ConsultaProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Paged general search. Paging arrives as skip and take and is converted to a 1-based page
	 * number for the DAO. The DAO page is then passed through parseProcessosPesquisaGeral, which
	 * drops processes the user may not see and masks requester names, before the listing is
	 * returned.
	 */
	public ConsultaProcessoFormularioListagem pesquisaGeral(
			PesquisaGeralProcesso pesquisaGeral, 
			UUID idCliente, 
			Integer skip,
		    Integer take,
		    String orderBy,
		    HttpServletRequest request) {
		
		/**Dados de retorno** */
		ConsultaProcessoFormularioListagem formularioListagem = new ConsultaProcessoFormularioListagem();
		// Stays at 1 unless a positive skip is given.
		Integer numeroPaginaAtual = 1;
		
		if(Objects.isNull(take)) {
			// A missing page size falls back to the system's default table row count, so the page
			// division below always has a value.
			take = VariavelSistema.LINHAS_DA_TABELAS;
		}
		if(Objects.nonNull(skip) && skip > 0) {
			// Integer division maps skip onto a page. With take 20, a skip of 40 gives page 3, and
			// a skip of 30 gives 30/20 = 1, plus 1 = page 2. An offset that does not fall on a
			// page boundary is rounded down to the page that contains it.
			numeroPaginaAtual = (skip / take) + 1;
		}
		
		UUID idClienteProcesso;
		Boolean usuarioLogado = false;
		UsuarioLogado usuarioConexao;
		// A null idCliente means an interactive call. The client owning the PROCESSO table is
		// resolved from the session, and the flag that allows "my processes" filtering is turned
		// on. A given idCliente switches to the integration user, and the flag stays false.
		if (idCliente == null) {
			idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
			usuarioConexao = sessaoJwt;
			usuarioLogado = true;
		} else {
			idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		}
		
		try (Conexao conexao = new Conexao(usuarioConexao)) {			
		
			List<UUID> idsLocaltramitacao = null;
			boolean sigilo = false;
			UUID idUsuarioLogado = null;
			// Only a logged user can restrict the search to their own processes. For integration
			// calls the user id stays null, so that filter is never applied.
			if (usuarioLogado && pesquisaGeral.isListarMeusProcessos()) {
				idUsuarioLogado = usuarioConexao.getIdUsuario();
			}
			
			// The DAO gets no local list and sigilo set to false here. Visibility and secrecy are
			// applied afterwards, one process at a time, in parseProcessosPesquisaGeral.
			Pagina<ProcessoModel> processoList = new ProcessoDAO(conexao)
					.pesquisaGeral(
							pesquisaGeral.getIdTipoFluxoProcesso(),
							pesquisaGeral.getSituacoes(), 
							pesquisaGeral.getNumeroProcesso(), 
							pesquisaGeral.getExercicioDe(),
							pesquisaGeral.getExercicioAte(), 
							pesquisaGeral.getCpfCnpj(), 
							pesquisaGeral.getIdLocalTramitacao(), 
							pesquisaGeral.getDataCriacaoInicio(), 
							pesquisaGeral.getDataCriacaoFinal(),
							pesquisaGeral.getDataTramitacaoInicio(),
							pesquisaGeral.getDataTramitacaoFinal(),
							pesquisaGeral.isVerificarUltimaOcorrencia(), 
							pesquisaGeral.getNomeRequerente(), 
							pesquisaGeral.getAutorOcorrencia(), 
							pesquisaGeral.getFase(), 
							pesquisaGeral.getIdEtapaProcesso(),
							pesquisaGeral.getDescricaoProcesso(),
							pesquisaGeral.getOrigemProcesso(),
							idUsuarioLogado,
							pesquisaGeral.isListarProcessosTramitadosNaWeb(), 
							idClienteProcesso,
							usuarioLogado,
							idsLocaltramitacao,
							sigilo,
							pesquisaGeral.getTipoCaracteristica(),
							pesquisaGeral.getIdModeloFormulario(),
							pesquisaGeral.getDescricaoFormulario(),
							numeroPaginaAtual,
							take,
							orderBy
					);
			// The original idCliente, not the resolved one, is passed on so that the parser makes
			// the same session or integration choice for its own connection.
			ConsultaProcessoFormularioListagem parseProcessosPesquisaGeral = parseProcessosPesquisaGeral(idCliente,
					pesquisaGeral, processoList.getRegistros(), request);
			
			formularioListagem.getEsMensagens().adicionar(parseProcessosPesquisaGeral.getEsMensagens());
			// When no process survives the parser, it returns the "Nenhum processo encontrado."
			// warning. The warning is copied over and the listing is returned with no data and no
			// total count.
			if (formularioListagem.getEsMensagens().contemAvisoOuErro()) {
				return formularioListagem;
			}
			if(parseProcessosPesquisaGeral.getData().size() > 0) {
				List<ConsultaProcessoVO> procesosTratados = parseProcessosPesquisaGeral.getData();
				formularioListagem.setData(procesosTratados);
				// The total comes from the DAO count, which is taken before the parser's
				// visibility filter. It can therefore be larger than the number of rows actually
				// shown.
				formularioListagem.setTotalCount(processoList.getQuantidadeTotal());
			}
			return formularioListagem;
		}
	}

	/**
	 * Método para tratar os processos em uma pesquisaGeral ou por filtro
	 * 
	 * @param idCliente
	 * @param pesquisaGeral
	 * @param listaProcessos
	 * @param request
	 * @return
	 */
	public ConsultaProcessoFormularioListagem parseProcessosPesquisaGeral(
			UUID idCliente, 
			PesquisaGeralProcesso pesquisaGeral,
			List<ProcessoModel> listaProcessos,
			HttpServletRequest request) {

		/** Dados de retorno **/
		EsMensagens esMensagens = new EsMensagens();
		// True only when idCliente is null. It decides whether the role and the logged person are
		// loaded; for integration calls both stay null and are passed as null to the secrecy
		// checks.
		Boolean usuarioLogado = false;
		
		ConsultaProcessoFormularioListagem formularioListagem = new ConsultaProcessoFormularioListagem();

		/** Validações **/
		UsuarioLogado usuarioConexao;
		if (idCliente == null) {
			usuarioConexao = sessaoJwt;
			usuarioLogado = true;
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		}
		
		List<ConsultaProcessoVO> processos = new ArrayList<>();

		NivelDeAutoridadePapel papelUsuario = null;
		PessoaVO pessoa = null;
		if (usuarioLogado) {
	 		papelUsuario = new PermissaoControlador(sessaoJwt)
	 				.verificarNivelAutoridadeUsuario(request);
			pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
		}
		
		try (Conexao conexao = new Conexao(usuarioConexao)) {
			// Two paths. Any forecast date, or the overdue flag, selects the forecast path, which
			// works out a due date for each process. Otherwise every visible process is listed as
			// is.
			if (pesquisaGeral.getDataPrevisaoInicio() != null || pesquisaGeral.getDataPrevisaoFinal() != null || pesquisaGeral.isListarProcessosAtrasados()) {
				for (ProcessoModel p : listaProcessos) { 
					ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(p.getIdProcesso());
					String cpfCnpj = (requerentePrincipal != null) ? requerentePrincipal.getCpfCnpj() : null;
					// Checked first for every process; a process the user may not see is skipped
					// entirely, before its stages are loaded.
					Boolean podeVisualizarProcesso = new ProcessoControlador(sessaoJwt).validaProcessoSigiloso(p, cpfCnpj, pessoa, papelUsuario, conexao);
					if (podeVisualizarProcesso) {
						List<EtapaProcessoModel> etapas = new TipoFluxoProcessoDAO(conexao).listarEtapasProcessoPorIdTipoFluxoProcesso(p.getTipoProcesso().getIdTipoFluxoProcesso());
						// The whole flow's due period is the sum of the maximum days of all its
						// stages. For stages of 5, 10 and 15 days this gives 30, so a process
						// created on day D is due on day D+30.
						Integer diasProFim = etapas.stream()
								.mapToInt(e -> e.getTempoMaximo())
								.sum();
						Date dataPrevisao = new Timestamp(TreatDate.adicionaDiasToDate(p.getDataCriacao(), diasProFim).getTime());
						
						// CONSULTA COM DATA PREVISAO FINAL PREVISTA PARA ATENDIMENTO
						boolean dentroDaPrevisao = dentroDaPrevisao(pesquisaGeral.getDataPrevisaoInicio(), pesquisaGeral.getDataPrevisaoFinal(), dataPrevisao);
						// When only the overdue flag is set and no forecast dates are given,
						// dentroDaPrevisao is false for every process. Only the overdue branch
						// below can then add rows, and a process is never added by both branches.
						if (dentroDaPrevisao) {
							ConsultaProcessoVO consultaProcesso = new ConsultaProcessoVO(p, requerentePrincipal, null);
	
							ProcessoOcorrenciaModel ocorrenciaVigente = null;
							List<ProcessoOcorrenciaModel> ocorrencias = p.getOcorrencias();
							// Keeps the last occurrence flagged as current; if several are
							// flagged, the later one in the list wins.
							for (ProcessoOcorrenciaModel o : ocorrencias) {
								if(o.getVigente()) {
									ocorrenciaVigente = o;
								}
							}
		
							Boolean podeVisualizarDadosRequerente = new ProcessoControlador(sessaoJwt).validaSigiloDadosRequerente(ocorrencias, ocorrenciaVigente, cpfCnpj, pessoa, papelUsuario);
	
							// DADOS DO REQUERENTE
							if (requerentePrincipal != null && requerentePrincipal.getSigilo() && !podeVisualizarDadosRequerente) {
								consultaProcesso.setNomeRequerente("Solicitado sigilo");
							}
		
							processos.add(consultaProcesso);
						}
						
						// CONSULTA COM PROCESSO PREVISTO COMO ATRASADOS
						if (pesquisaGeral.isListarProcessosAtrasados() && !dentroDaPrevisao) {
    						// Overdue check for an open process. It counts only the stages from
    						// the current one onwards, but still from the creation date. With
    						// stages at sequences 1, 2 and 3 of 5, 10 and 15 days and a current
    						// sequence of 2, the sum is 10 + 15 = 25, so the process is late after
    						// creation + 25 days.
    						Integer diasProFimEtapa = etapas.stream()
    							.mapToInt(e -> (p.getEtapaProcesso().getSequencia() <= e.getSequencia()) ? e.getTempoMaximo() : 0)
    							.sum();
    						Date dataPrevisaoEtapa = new Timestamp(TreatDate.adicionaDiasToDate(p.getDataCriacao(), diasProFimEtapa).getTime());
    						
							// A finished process is late when its last update came after the
							// full-flow forecast. An unfinished one is late when today is past the
							// stage-based forecast worked out above.
							if ((SimNao.S.equals(p.getFinalizado()) && p.getDataAtualizacao().after(dataPrevisao)) 
									|| (SimNao.N.equals(p.getFinalizado()) && new Date().after(dataPrevisaoEtapa))) {
							        
    							ConsultaProcessoVO consultaProcesso = new ConsultaProcessoVO(p, requerentePrincipal, null);
								
								ProcessoOcorrenciaModel ocorrenciaVigente = null;
								List<ProcessoOcorrenciaModel> ocorrencias = p.getOcorrencias();
								for (ProcessoOcorrenciaModel o : ocorrencias) {
									if(o.getVigente()) {
										ocorrenciaVigente = o;
									}
								}
								
								Boolean podeVisualizarDadosRequerente = new ProcessoControlador(sessaoJwt).validaSigiloDadosRequerente(ocorrencias, ocorrenciaVigente, cpfCnpj, pessoa, papelUsuario);
	
								// DADOS DO REQUERENTE
								if (requerentePrincipal != null && requerentePrincipal.getSigilo() && !podeVisualizarDadosRequerente) {
									consultaProcesso.setNomeRequerente("Solicitado sigilo");
								}
								
								processos.add(consultaProcesso);
        					}
						}
					}
				}
			} else {
				// Path without a forecast filter: each visible process is added, with its
				// requester name masked when secrecy applies.
				for (ProcessoModel p : listaProcessos) { 
				    ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(p.getIdProcesso());
					String cpfCnpj = (requerentePrincipal != null) ? requerentePrincipal.getCpfCnpj() : null;
					Boolean podeVisualizarProcesso = new ProcessoControlador(sessaoJwt).validaProcessoSigiloso(p, cpfCnpj, pessoa, papelUsuario, conexao);
					if (podeVisualizarProcesso) {
						ConsultaProcessoVO consultaProcesso = new ConsultaProcessoVO(p, requerentePrincipal, null);
						ProcessoOcorrenciaModel ocorrenciaVigente = null;
						List<ProcessoOcorrenciaModel> ocorrencias = p.getOcorrencias();
						for (ProcessoOcorrenciaModel o : ocorrencias) {
							if(o.getVigente()) {
								ocorrenciaVigente = o;
							}
						}
	
						Boolean podeVisualizarDadosRequerente = new ProcessoControlador(sessaoJwt).validaSigiloDadosRequerente(ocorrencias, ocorrenciaVigente, cpfCnpj, pessoa, papelUsuario);
	
						// DADOS DO REQUERENTE
						if (requerentePrincipal != null && requerentePrincipal.getSigilo() && !podeVisualizarDadosRequerente) {
							consultaProcesso.setNomeRequerente("Solicitado sigilo");
						}
	
						processos.add(consultaProcesso);
					}
				}
			}

			/** Check de retorno vazio e retorno final **/
			if (processos.isEmpty()) {
				// An empty result is reported as a warning, not an error, and the listing is
				// returned with no data set.
				esMensagens.adicionarNovoAviso("Nenhum processo encontrado.");
				formularioListagem.setEsMensagens(esMensagens);
				return formularioListagem;
			}
		}
		formularioListagem.setData(processos);
		return formularioListagem;
	}

	/**
	 * Busca o processo e suas ocorrencias vigentes
	 * 
	 * @param idProcesso
	 * @param request
	 * @return
	 */
	public ConsultaProcessoFormulario buscar(UUID idProcesso, HttpServletRequest request) {
		/** Dados de retorno **/
		ConsultaProcessoFormulario formulario = new ConsultaProcessoFormulario();
		// Detail of one process. The first connection loads the process, its main requester, the
		// due date and the occurrences. A second connection, opened with the extra true argument,
		// resolves person names for the responsible, the occurrence authors and the requisition
		// local. Needs a session, because role and CPF are read from it.
		EsMensagens esMensagens = new EsMensagens();
		ConsultaProcessoVO retorno = new ConsultaProcessoVO();
		
		ProcessoModel processo = null;
		ProcessoRequerenteModel requerentePrincipal = null;
		List<ProcessoOcorrenciaModel> ocorrencias = new ArrayList<>();
		List<ProcessoOcorrenciaVO> ocorrenciasVo = new ArrayList<>();

		NivelDeAutoridadePapel papelUsuario = null;
		PessoaVO pessoaVO = null;

		papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		pessoaVO = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
		// Defaults to visible. It is recomputed only when the main requester is flagged as secret,
		// and it is reused later to name the "from" side of waiting occurrences.
		Boolean podeVisualizarDadosRequerente = true;

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			
			// Buscar processo no banco para o cliente logado
			processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(idProcesso);
			if (processo == null) {
				// An unknown id returns an error message with no retorno and no occurrences set.
				esMensagens.adicionarNovoErro("Processo não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			
			requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());

			// MONTA OS DADOS DO PROCESSO PARA RETORNO
			retorno = new ConsultaProcessoVO(processo, requerentePrincipal, null);
			
			if (requerentePrincipal != null && requerentePrincipal.getSigilo()) {
				ProcessoOcorrenciaModel ocorrenciaVigente = null;
				List<ProcessoOcorrenciaModel> ocorrenciasProcesso = processo.getOcorrencias();

				for (ProcessoOcorrenciaModel o : ocorrenciasProcesso) {
					if(o.getVigente()) {
						ocorrenciaVigente = o;
					}
				}
				
				podeVisualizarDadosRequerente = new ProcessoControlador(sessaoJwt).validaSigiloDadosRequerente(
						ocorrenciasProcesso, ocorrenciaVigente, requerentePrincipal.getCpfCnpj(), pessoaVO, papelUsuario);
				// A refusal sets the secret flag on the VO and adds a warning. The requester data
				// already copied into the VO is not cleared here.
				if(!podeVisualizarDadosRequerente) {
					retorno.setSigiloRequerente(Boolean.TRUE);
					esMensagens.adicionarNovoAviso("Solicitado sigilo do requerente");
				} else {
					retorno.setSigiloRequerente(Boolean.FALSE);
				}
			}
			
			Integer diasProFim = 0;
			List<EtapaProcessoModel> etapas = new TipoFluxoProcessoDAO(conexao).listarEtapasProcessoPorIdTipoFluxoProcesso(processo.getTipoProcesso().getIdTipoFluxoProcesso());
			for(EtapaProcessoModel etapa: etapas) {
				// Same total as in the search: the sum of the maximum days of every stage, added
				// to the creation date to give the process's final date.
				diasProFim = diasProFim + etapa.getTempoMaximo();
			}

			retorno.setDataFinal(new Timestamp(TreatDate.adicionaDiasToDate(processo.getDataCriacao(), diasProFim).getTime()));
			
			/// BUSCAR OCORRENCIAS DO PROCESSO ///
			ocorrencias = new ProcessoDAO(conexao).buscarProcessoOcorrenciaPorIdProcesso(idProcesso);
		}
		
		try (Conexao conexao = new Conexao(sessaoJwt, true)) {
			
			PessoaScpModel pessoaScp=null;
			/// DADOS DO RESPONSÁVEL
			// busca o local de encaminhamento da etapa
			if (processo.getEtapaProcesso().getTodosLocais().equals(SimNao.N)) {
				// verifica se a etapa possui apenas um local de encaminhamento
				List<EtapaProcessoLocalModel> locais = processo.getEtapaProcesso().getLocais();
				if (locais != null && locais.size() == 1) {
					// buscar o responsavel do local de tramitação
					List<LocalTramitacaoPessoaModel> pessoas = locais.get(0).getLocalTramitacao().getPessoas();
					for (LocalTramitacaoPessoaModel pessoa : pessoas) {
						if (pessoa.getTipo().getIdTipoPessoaTramitacao() == LocalTramitacaoControlador.RESPONSAVEL) {
							pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(pessoa.getPessoa().getCodigo());
						}
					}
				}
			}
			if (pessoaScp != null) {
				retorno.setNomeResponsavel(pessoaScp.getNome());
			}

			/// DADOS DA SITUAÇÃO ANTERIOR
			// se o processo estiver finalizado, setar como situação anterior a primeira ocorrência
			// que não seja cancelada, concluída, suspensa ou extra
			if (SimNao.S.equals(processo.getFinalizado())) {
				// Takes the first occurrence, in the order the DAO returned them, whose situation
				// is not cancelled, concluded or suspended and which is not an extra occurrence.
				// It is set only for finished processes, and it is null when none qualifies.
				ProcessoOcorrenciaModel ocorrenciaAnterior = ocorrencias.stream()
						.filter(o1 -> !o1.getSituacao().equals(SituacaoProcesso.CANCELADO)
								&& !o1.getSituacao().equals(SituacaoProcesso.CONCLUIDO)
								&& !o1.getSituacao().equals(SituacaoProcesso.SUSPENSO) && !o1.getOcorrenciaExtra())
						.findFirst().orElse(null);
				retorno.setSituacaoAnterior((ocorrenciaAnterior != null) ? ocorrenciaAnterior.getSituacao() : null);
			}

			/// MONTAR AS OCORRENCIAS DO VIGENTE //
			for (ProcessoOcorrenciaModel o : ocorrencias) {
				// Secret occurrences are left out of the returned list altogether.
				if (!o.getSigilo()) { // se a ocorrencia nao for sigilosa ... trata para montar o objeto de retorno
					ProcessoOcorrenciaVO po = new ProcessoOcorrenciaVO(o);
					// Se a ocorrencia estiver aguardando, deve preencher os dados da requisicao
					if (SituacaoProcesso.AGUARDANDO.equals(o.getSituacao())) {
						if (processo.getLocalRequisicao() != null) {
							List<LocalTramitacaoPessoaModel> pessoas = processo.getLocalRequisicao().getPessoas();
							for (LocalTramitacaoPessoaModel pessoa : pessoas) {
								if (pessoa.getTipo().getIdTipoPessoaTramitacao() == LocalTramitacaoControlador.RESPONSAVEL) {
									// Reuses the pessoaScp variable from the responsible lookup.
									// Each responsible found overwrites nomeDe, so the last one
									// wins.
									pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(pessoa.getPessoa().getCodigo());
									po.setNomeDe(Optional.ofNullable(pessoaScp).map(PessoaScpModel::getNome).map(String::toUpperCase).orElse(null));

								}
							}
						} else {
							String nomeDe = (podeVisualizarDadosRequerente) ? (requerentePrincipal != null && requerentePrincipal.getNome() != null) ? requerentePrincipal.getNome().toUpperCase() : null : "Sigilo solicitado";
							po.setNomeDe(nomeDe);

						}
					} else {
						// Other occurrences are named after the account that created them, in
						// upper case.
						String nome = new ContaControlador().obterNomeUsuario(o.getIdUsuarioCriador());
						po.setNomeDe(nome != null ? nome.toUpperCase() : null);
					}
					// NOME DO AUTOR DA OCORRENCIA
					if (o.getAutor() != null) {
						PessoaScpModel autorOcorrencia = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(o.getAutor().getCodigo());
						
						po.setNomeAutor(autorOcorrencia != null && autorOcorrencia.getNome() != null ? autorOcorrencia.getNome().toUpperCase() : null);
					} else {
						String nome = new ContaControlador().obterNomeUsuario(o.getIdUsuarioCriador());
						po.setNomeAutor(nome != null ? nome.toUpperCase() : null);
					}
					// PREVISAO DE ENCERRAMENTO DA OCORRENCIA
					Timestamp dataPrevisao = new Timestamp(TreatDate.adicionaDiasToDate(po.getDataCriacao(), o.getEtapaProcesso().getTempoMaximo()).getTime());
					po.setDataPrevisao(dataPrevisao);

					// BUSCAR PESSOA
					if (o.getAutor() != null) {
						// Runs after the upper-cased author name above and overwrites it, so an
						// occurrence with an author ends up with the name as stored, or null when
						// the person is not found.
						PessoaScpModel autorOcorrencia = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(o.getAutor().getCodigo());
						po.setNomeAutor(autorOcorrencia != null ? autorOcorrencia.getNome() : null);
					}
					
					ocorrenciasVo.add(po);
				}
			}
		}

		formulario.setOcorrencias(ocorrenciasVo);
		formulario.setRetorno(retorno);
		formulario.setEsMensagens(esMensagens);

		return formulario;
	}

	/**
	 * Método para buscar e enviar o processo que se encontram na ocorrencia
	 * 
	 * @param exercicio
	 * @param cpfCnpj
	 * @return
	 */
	public EsMensagens buscar(Integer exercicio, String cpfCnpj) {
		// Delegates with no client, so the session connection and the session's client are used.
		return buscar(exercicio, cpfCnpj, null);
	}

	/**
	 * Método para buscar e enviar o processo que se encontram na ocorrencia
	 * 
	 * @param exercicio
	 * @param cpfCnpj
	 * @param idCliente
	 * @return
	 */
	public EsMensagens buscar(Integer exercicio, String cpfCnpj, UUID idCliente) {
		// Emails the person found by CPF or CNPJ the list of their processes for the given year.
		// Exactly one outcome is reported: sent, no email on record, CPF/CNPJ not found, or no
		// email configuration.
		EsMensagens esMensagens = new EsMensagens();
		List<ProcessoModel> processos = new ArrayList<>();

		UUID idClienteProcesso;
		UsuarioLogado usuarioConexao;
		if (idCliente == null) {
			idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
			usuarioConexao = sessaoJwt;
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
		}

		PessoaJuridicaModel pessoaJuridica = null;
		PessoaScpModel pessoa = null;
		ConfiguracaoEmailModel configEmail;

		try (Conexao conexao = new Conexao(usuarioConexao)) {
			// The processes and the client's email configuration are read on the main connection.
			// The person is looked up afterwards on a second connection, opened with the extra
			// true argument.
			processos = new ProcessoDAO(conexao).buscarProcessoPorExercicioECpf(exercicio, idClienteProcesso, cpfCnpj);

			configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteProcesso);
		}
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {

			// The document is tried first as a CPF and only then as a CNPJ. Either match leads to
			// the same person record, which holds the email address.
			PessoaFisicaModel pessoaFisica = new PessoaDAO(conexao).buscarPessoaFisicaPeloCpf(cpfCnpj);
			if (pessoaFisica == null) {
				pessoaJuridica = new PessoaDAO(conexao).buscarPessoaJuridicaPeloCnpj(cpfCnpj);
				if (pessoaJuridica != null) {
					pessoa = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(pessoaJuridica.getCodPessoa());
				}
			} else {
				pessoa = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(pessoaFisica.getCodPessoa());
			}
		}

		if (configEmail != null && pessoa != null) {
			if (pessoa.getEmail() != null && !pessoa.getEmail().isBlank()) {
				// The sender's messages replace the local ones, so any error it reports stops the
				// success message below from being added. The email is attempted even when no
				// process matched the year.
				esMensagens = new EnvioEmailControlador(sessaoJwt).enviarEmailEsqueciNumeroProcesso(pessoa.getEmail(), processos, configEmail);
			} else {
				esMensagens.adicionarNovoErro("E-mail não configurado para o CPF/CNPJ.");
			}
		} else {
			// A missing person is reported in preference to a missing email configuration when
			// both are absent.
			if (pessoa == null) {
				esMensagens.adicionarNovoErro("CPF/CNPJ não encontrado.");
			} else {
				esMensagens.adicionarNovoErro("Não exite configuração de e-mail disponível.");
			}
		}
		
		if (!esMensagens.contemErro()) {
			esMensagens.adicionarNovoSucesso("Foi enviado e-mail para o e-mail vinculado ao CPF/CNPJ.");
		}

		return esMensagens;
	}
	
	/**
	 * Finds a single process for a requester and a process type, and returns it as a one-item
	 * listing. A missing process returns an empty listing with no message.
	 */
	public ConsultaProcessoFormularioListagem buscarProcessoPorRequetenteETipoProcessoo(String cpfCnpjOuidLocalRequerente, UUID idTipoFluxoProcesso, UUID idCliente) {
		
				ConsultaProcessoFormularioListagem formularioListagem = new ConsultaProcessoFormularioListagem();
				
				// Values that are null or shorter than 11 characters return an empty listing at
				// once, without any database access.
				if(cpfCnpjOuidLocalRequerente == null || cpfCnpjOuidLocalRequerente.length() < 11) {
					return formularioListagem;
				}

				UUID idClienteProcesso;
				UsuarioLogado usuarioConexao;
				if (idCliente == null) {
					idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,TabelasCompartilhadas.PROCESSO);
					usuarioConexao = sessaoJwt;
				} else {
					usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
					idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
				}
				try (Conexao conexao = new Conexao(usuarioConexao)) {
					
					ProcessoModel processo = new ProcessoDAO(conexao).buscarProcessoProIdClienteERequerenteETipoDoProcesso(idClienteProcesso, cpfCnpjOuidLocalRequerente, idTipoFluxoProcesso);
					if(processo != null) {
						ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
						List<ConsultaProcessoVO> processosVo = List.of(new ConsultaProcessoVO(processo, requerentePrincipal,null));
						formularioListagem.setData(processosVo);
					}
				}
				
				return formularioListagem;		
	}

	/**
	 * Builds the record sheet PDF for one process. The main Jasper report is rendered first. Each
	 * attachment and each inserted document is then authenticated, stamped and written to a
	 * temporary file, and everything is merged into a single file, which is stored and returned.
	 * IOException is printed and yields null; a missing process throws a business exception.
	 */
	public File gerarJasperFichaPDF(
			ConsultaProcessoFormularioListagemFicha formulario, 
			HttpServletResponse response,
			UUID idCliente) {
		
		UUID idProcesso = null;
		String operadorLogado = null;
		
		ConsultaFichaProcessoVO consultaFichaProcesso=new ConsultaFichaProcessoVO();
		List<String> nomeAnexos = new ArrayList<>();
		UsuarioLogado usuarioConexao;
		// A session with a user id overrides the idCliente argument with the session's client and
		// names the operator. Without one, the integration user is used, the given idCliente is
		// kept, and the operator is shown as "Requerente Web".
		if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null) {
			idCliente = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
			usuarioConexao = sessaoJwt;
			operadorLogado = new ContaControlador().obterNomeUsuario(sessaoJwt.getIdUsuario());
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			operadorLogado = "Requerente Web";
		}

		// Obtem o endereço para consulta da autenticidade dos anexos assinados
		String urlConsultaAnexo = new AnexoControlador(sessaoJwt).obterLinkConsultaAnexoAssinado(idCliente); 
		
		ProcessoModel processo = null;
		ProcessoRequerenteModel requerentePrincipal = null;
		List<ProcessoOcorrenciaModel> ocorrencias = new ArrayList<>();

		if (formulario == null) {
			formulario = new ConsultaProcessoFormularioListagemFicha();
		}

		// A blank or missing id leaves idProcesso null, which ends in "Processo não encontrado."
		// below. A malformed id makes UUID.fromString throw IllegalArgumentException.
		if (formulario.getIdProcesso() != null && !formulario.getIdProcesso().isBlank()) {
			idProcesso = UUID.fromString(formulario.getIdProcesso());
		}

		try (Conexao conexao  = new Conexao(usuarioConexao)) {

			ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idCliente);
			
			if (idProcesso != null) {
				processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(idProcesso);
			}
			if (processo == null) {
				throw new TramitacaoProcessoBusinessException("Processo não encontrado.");
			}
			
			String codigoAutenticacao = null;
			// An existing authentication code is reused. Otherwise a new one is created with the
			// "FICHA" origin, and the same code is stamped on the report and on every attachment.
			if(processo.getCodigoAutenticacao() != null) {
				codigoAutenticacao = processo.getCodigoAutenticacao();
			} else { 
				codigoAutenticacao = new ProcessoControlador(sessaoJwt).insereAtuenticacao(processo,"FICHA",idCliente);
			}
			
			String anonimo = TipoCaracteristica.ANONIMO.getDescricao();			
			// ajusta os dados do requerente se for processo anonimo
			requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
			// For anonymous process types the requester and the contact fields of the loaded
			// models are overwritten with the anonymous label before the ficha is built from them.
			// This way no identifying data reaches the report.
			if (TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())) {
				if (requerentePrincipal != null) {
					requerentePrincipal.setNome(anonimo);
					requerentePrincipal.setNomeFantasia(anonimo);
					requerentePrincipal.setCpfCnpj(anonimo);
				}
				processo.setEmailProcesso(anonimo);
				processo.setTelefoneProcesso(anonimo);
				processo.setCelularProcesso(anonimo);
				processo.setCepProcesso(anonimo);
				processo.setNomeProcesso(anonimo);
			}
			
			// Monta o relatório com todas as ocorrências.
			FichaProcessoReportVO ficha = new FichaProcessoReportVO(processo, requerentePrincipal);
			ficha.setUrlConsultaAnexo(urlConsultaAnexo);
			ficha.setOperadorLogado(operadorLogado);
			ficha.setDtAtual(new Date());

			// consulta todos as ocorrências deste processo e adiciona ao relatório.
			ocorrencias = new ProcessoDAO(conexao).buscarProcessoOcorrenciaPorIdProcesso(processo.getIdProcesso());
			// Ordenar mesmo já sendo ordenado pela consulta.
			Collections.sort(ocorrencias, Comparator.comparing(ProcessoOcorrenciaModel::getCodigo));
			
			List<FichaProcessoOcorrenciaReportVO> ocorrenciasVO = new ArrayList<>();
			// varre todas as ocorrencias
			for (ProcessoOcorrenciaModel ocorrencia : ocorrencias) {
				// ajusta as descrições da ficha
				FichaProcessoOcorrenciaReportVO fichaProcessoOcorrenciaReportVO = new FichaProcessoOcorrenciaReportVO(ocorrencia, ocorrencias, Boolean.TRUE.equals(parametro.getAceiteEletronico()));
				
				// Occurrences created by this fixed user id are shown as coming from "Requerente
				// Web". In anonymous processes the occurrence with code 1 shows the anonymous
				// label. All others show the creator's account name.
				if(ocorrencia.getIdUsuarioCriador() != null &&
					ocorrencia.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
					fichaProcessoOcorrenciaReportVO.setServidorOrigem("Requerente Web");
				} else if(  TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())
							&& ocorrencia.getCodigo() == 1) {
					fichaProcessoOcorrenciaReportVO.setServidorOrigem(anonimo);
				} else {
					fichaProcessoOcorrenciaReportVO.setServidorOrigem(new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador()));
				}
				
				if (ocorrencia.getAutor() != null) {
					PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrencia.getAutor().getCodigo(), idCliente);
					fichaProcessoOcorrenciaReportVO.setServidorDestino(pessoaScp != null ? pessoaScp.getNome() : null);
				}

				// Listar todos anexos graváveis e adicionar ao jasper
				List<AnexoVO> anexosOcorrencia = new AnexoControlador(sessaoJwt).listarTodosAnexosPorIdProcessoEIdProcessoOcorrencia(processo.getIdProcesso(), ocorrencia.getIdProcessoOcorrencia(), idCliente, false, null);
				// Documents sent in the request are matched to this occurrence by occurrence code.
				List<br.com.seltebex.tramitacaoprocesso.controller.processo.ConsultaFichaDocumentoVO> documentosOcorrencia = formulario.getDocumentos().stream()
						.filter(anexo1 -> Objects.equals(anexo1.getCodOcorrencia(), ocorrencia.getCodigo())).collect(Collectors.toList());
				
				List<AnexoVO> anexosParaAdicionar = new ArrayList<AnexoVO>();
				List<AnexoVO> anexosValidosParaGerarPDF = new ArrayList<>();
				// Starts as a blank AnexoVO and is replaced for each document. After the loop it
				// holds the last document built, or stays blank when the occurrence has none. Its
				// local path is what gets queued for merging below.
				AnexoVO docDaOcorrencia = new AnexoVO();
				
				if(documentosOcorrencia != null && !documentosOcorrencia.isEmpty()) {
					for (br.com.seltebex.tramitacaoprocesso.controller.processo.ConsultaFichaDocumentoVO doc : documentosOcorrencia) {
						docDaOcorrencia = new AnexoVO();
						docDaOcorrencia.setNome("Documento");
						docDaOcorrencia.setDescricao("Documento");
						docDaOcorrencia.setAnexo(doc.getPdf());
						
						String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador());
						if (nomeUsuarioCriador != null && !nomeUsuarioCriador.isBlank()) {
							docDaOcorrencia.setEmissor(nomeUsuarioCriador);
						}
						
						docDaOcorrencia.setDataCriacao(ocorrencia.getDataCriacao());
						// The data-URL prefix is removed before Base64 decoding. The bytes are
						// then authenticated with the process code, stamped with who inserted them
						// and when, and saved to a uniquely named temporary PDF.
						byte[] modeloDocEmPdf = Base64.getDecoder().decode(doc.getPdf().replaceAll("data:application/pdf;base64,", ""));
						modeloDocEmPdf = PDFUtil.autenticar(modeloDocEmPdf, codigoAutenticacao, ficha);
						modeloDocEmPdf = inseridoPorNoDocumentos(docDaOcorrencia, modeloDocEmPdf);
						String caminhoModeloDocEmPdf = new PdfMergerService().criaArquivoPdfTemporario(modeloDocEmPdf, UUID.randomUUID().toString().concat(".pdf"));
						docDaOcorrencia.setNomeArqLocal(caminhoModeloDocEmPdf);
						anexosParaAdicionar.add(docDaOcorrencia);
					}
				}
				
				if (anexosOcorrencia != null && !anexosOcorrencia.isEmpty()) {
					anexosParaAdicionar.addAll(anexosOcorrencia);
					// Attachments marked as signature-log only are still listed in the report, but
					// they are not queued for merging into the final PDF.
					anexosValidosParaGerarPDF = anexosOcorrencia.stream().filter(anexo -> !anexo.getSomenteLogAssinatura()).collect(Collectors.toList());
				}
				
				// When the ficha already has attachments, their stored local names are queued
				// directly, followed by the document. Otherwise the document comes first, and each
				// attachment is re-read without its bytes so that its current local name is queued
				// when it has one.
				if (ficha.getAnexos() != null) {
					nomeAnexos.addAll(anexosValidosParaGerarPDF.stream().map(anexo1 -> anexo1.getNomeArqLocal()).collect(Collectors.toList()));
					nomeAnexos.add(docDaOcorrencia.getNomeArqLocal());
				}
				else {
					nomeAnexos.add(docDaOcorrencia.getNomeArqLocal());
					for (AnexoVO anexo : anexosValidosParaGerarPDF) {
						AnexoVO anexoModificado = new AnexoControlador(sessaoJwt).buscarAnexoSemAnexoByte(anexo.getId(), null, idCliente);
						if (anexoModificado.getNomeArqLocal() != null) {
							nomeAnexos.add(anexoModificado.getNomeArqLocal());							
						}
					}
				}
				if (!anexosParaAdicionar.isEmpty()) {
					// Converts everything collected for the occurrence, documents and attachments,
					// into report rows, using the client's file directory.
					fichaProcessoOcorrenciaReportVO.setAnexos(FichaProcessoOcorrenciaAnexoReportVO	.converterAnexos(anexosParaAdicionar, parametro.getDiretorioArquivo()));
				}
				ocorrenciasVO.add(fichaProcessoOcorrenciaReportVO);
			}
						
			ficha.setOcorrencias(ocorrenciasVO);
			
			// Subreport locations are resolved from the classpath and given to the ficha so the
			// main report can find them.
			String caminhoJasperOcorr=ConsultaProcessoControlador.class.getResource("/relatorio/ficha/rptFichaProcesso_Ocorrencia.jasper").toString();
			String caminhoJasperOcorrAnexos=ConsultaProcessoControlador.class.getResource("/relatorio/ficha/rptFichaProcesso_Ocorrencia_Anexo.jasper").toString();

			ficha.setCaminhoJasperOcorrencia(caminhoJasperOcorr);
			ficha.setCaminhoJasperOcorrenciaAnexo(caminhoJasperOcorrAnexos);
			/*
			 * incluido no relatorio se permite anexar arquivo e se exige
			 * assinatura no arquivo para anexar
			 */
			ficha.setPermiteAnexo(true);
			ficha.setExigeAssinaturaAnexo(true);
			ficha.setVersaoSistema(new ConfiguracaoFactory().lerConfigProperties().getNrVersao());		

			BrasaoModel brasaoModel = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idCliente);

			// Renders the main sheet and returns it as a ConsultaFichaProcessoVO whose file is
			// merged with the attachments below.
			consultaFichaProcesso= new RelatorioControlador().gerarJasperPDF("/relatorio/ficha/rptFichaProcesso.jasper",
					"Processo_ficha_" + processo.getCodigo() + "_" + processo.getExercicio() + ".pdf", 
					ficha, 
					response, 
					brasaoModel,
					codigoAutenticacao,
					ocorrenciasVO,
					parametro);

			// Logs the print action against the requested process id after the main report has
			// been generated.
			new LogControlador(sessaoJwt).inserirLogProcesso(idProcesso, LogProcessoAcoes.IMPRESSAO);			
						
			// Turns queued bare PDF names into authenticated temporary files and leaves other
			// entries as they are. The set also removes duplicates, including repeated nulls,
			// while keeping the first order.
			nomeAnexos = new ArrayList<>(retornaCaminhoTempDosArquivosPdfOuNomeDosDemaisArquivos(nomeAnexos, parametro, codigoAutenticacao, ficha, idCliente, conexao));		
			
			File pdfMesclado = new PdfMergerService().criaFichaComAnexo(consultaFichaProcesso.getArquivo(), nomeAnexos, parametro.getDiretorioArquivo(),codigoAutenticacao,ficha);			
			// Stores the merged file before it is returned.
			new ArquivoController().gravar(pdfMesclado.toPath().toString());
			return pdfMesclado;	
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Returns the PDF with the emitter and creation date of the given document stamped on it.
	 * Returns null when the document or its content is null, so callers then pass null on.
	 */
	protected byte[] inseridoPorNoDocumentos(AnexoVO documento, byte[] modeloDocEmPdf) {
		byte[] documentoDaOcorrencia = null;
		if(documento != null && documento.getAnexo() != null) {
			ModificacoesAnexoVO modificacoesVO = new ModificacoesAnexoVO();
			
			AutenticidadeAnexoVO autenticidadeVO = new AutenticidadeAnexoVO(null, documento.getEmissor(), 
																	   		documento.getDataCriacao(), null, null);
			
			modificacoesVO.setAnexo(modeloDocEmPdf);
			modificacoesVO.setAutenticidade(autenticidadeVO);
			
			documentoDaOcorrencia = PDFUtil.inserirModificacoesAnexo(modificacoesVO);
		}
		return documentoDaOcorrencia;
	}

	/**
	 * Para cada nome de arquivo PDF sem caminho, busca o anexo do processo, obtém o anexo para a ficha
	 * (com a última assinatura válida, se houver), autentica e grava em um PDF temporário.
	 * Os demais nomes são mantidos como recebidos.
	 **/
	protected Set<String> retornaCaminhoTempDosArquivosPdfOuNomeDosDemaisArquivos(List<String> nomesArquivos, ParametroModel parametro, String codigoAutenticacao, FichaProcessoReportVO ficha, UUID idCliente, Conexao conexao) throws IOException { 		
		// Insertion-ordered, so the merge follows the order of the input list; a repeated name
		// appears only once.
		Set<String> caminhosArquivos = new LinkedHashSet<String>();
		String caminhoArquivoAssinado=null;
		// Filled lazily, at most once. It is built from the first paginated attachment whose
		// process type uses sequential pagination, and then reused for every later attachment in
		// the loop.
		Map<Integer, Integer> paginasDoProcesso = null;
		
		for (String nomeArquivo : nomesArquivos) {
			// Entries that are null, contain a path separator, or do not contain "pdf" anywhere
			// (case-insensitive) are passed through unchanged. Only bare PDF file names are
			// resolved against the stored attachments.
			if (nomeArquivo == null || nomeArquivo.contains("/") || nomeArquivo.contains("\\") || nomeArquivo.contains("//") || nomeArquivo.contains("\\\\") || !nomeArquivo.toLowerCase().contains("pdf")) {
				caminhosArquivos.add(nomeArquivo);
			} else {
				AnexoVO anexoAssinado = null;
				byte[] anexoModificado = null;
				
				ProcessoAnexoModel anexo = new ProcessoDAO(conexao).buscarProcessoAnexoPorNomeArqLocal(nomeArquivo);
				if (anexo == null) {
					// Every bare PDF name has to match a stored attachment. A single unknown name
					// stops the whole ficha.
					throw new TramitacaoProcessoBusinessException(
						"Não foi possível gerar a ficha: não há anexo cadastrado para o arquivo " + nomeArquivo
							+ " informado na seleção.");
				}
				
				if (paginasDoProcesso == null && Boolean.TRUE.equals(anexo.getPaginado())
				    && SimNao.S.equals(anexo.getProcesso().getTipoProcesso().getPaginacaoSequencial())) {
				    paginasDoProcesso = new AnexoControlador().mapearPaginasDoProcesso(anexo.getProcesso().getIdProcesso(), idCliente);
				}
				
				List<ProcessoAnexoAssinaturaModel> assinaturas = new ProcessoDAO(conexao).buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(anexo.getIdProcessoAnexo());
				// The last valid signature is the one with the highest code among those not
				// excluded. For signatures with codes 1, 2 and 3 where 3 is excluded, code 2 is
				// used.
				ProcessoAnexoAssinaturaModel ultimaAssinatura = assinaturas.stream()
						.filter(assinatura1 -> assinatura1.getDataExclusao() == null)
						.max(Comparator.comparing(ProcessoAnexoAssinaturaModel::getCodigo))
						.orElse(null);
					
				// With a signature, the attachment is rebuilt from that signature's record and
				// occurrence. Without one, it is built from the attachment itself. In both cases
				// the ficha version of the bytes is fetched with the shared page map.
				if (ultimaAssinatura != null) {
					ProcessoAnexoAssinaturaModel assinatura = new ProcessoDAO(conexao).buscarProcessoAnexoPorIdProcessoAnexoAssinatura(ultimaAssinatura.getIdProcessoAnexoAssinatura());
					anexoAssinado = new AnexoVO(assinatura.getAnexo(), assinatura,parametro.getDiretorioArquivo(), assinatura.getProcessoOcorrencia().getCodigo(), null);
					anexoModificado = new AnexoControlador().obterAnexoParaFicha(anexo.getIdProcessoAnexo(), ultimaAssinatura.getIdProcessoAnexoAssinatura(), idCliente, paginasDoProcesso);
					anexoAssinado.setAnexo("data:application/pdf;base64," + Base64.getEncoder().encodeToString(anexoModificado));
				} else {
					anexoAssinado = new AnexoVO(anexo, null, parametro.getDiretorioArquivo(), anexo.getProcessoOcorrencia().getCodigo(), null);
					anexoModificado = new AnexoControlador().obterAnexoParaFicha(anexo.getIdProcessoAnexo(), null, idCliente, paginasDoProcesso);
					anexoAssinado.setAnexo("data:application/pdf;base64," + Base64.getEncoder().encodeToString(anexoModificado));
				}
				// The authentication stamp is added last. The temporary file is named after the
				// attachment's local name.
				anexoModificado = PDFUtil.autenticar(anexoModificado, codigoAutenticacao, ficha);
				caminhoArquivoAssinado=new PdfMergerService().criaArquivoPdfTemporario(anexoModificado, anexoAssinado.getNomeArqLocal());
				caminhosArquivos.add(caminhoArquivoAssinado);								
			}
		}
		
		return caminhosArquivos;
	}

	 /**
	  * Tags are removed first and HTML entities decoded afterwards. For example, "<b>A &amp;
	  * B</b>" becomes "A & B", while an escaped "&lt;b&gt;" survives as literal text "<b>". A null
	  * text throws NullPointerException from Pattern.matcher.
	  */
	 public static String removeTagsHtml(String texto) {
	        String regex = "<[^>]*>";
	        Pattern pattern = Pattern.compile(regex);
	        Matcher matcher = pattern.matcher(texto);
	        String textoSemHtml = matcher.replaceAll("");
	        textoSemHtml = StringEscapeUtils.unescapeHtml4(textoSemHtml);
	        return textoSemHtml;
	    }
	
	public void imprimirPesquisaGeral(ProcessoVO pesquisaGeral, 
			UUID idCliente, 
			HttpServletRequest request,
			HttpServletResponse response,
			TipoRelatorio tipoRelatorio,
			String filter,
			String orderBy) {
		
		// With no report kind and no detail level, the call always takes the non-analytic path.
		imprimirPesquisaGeral(pesquisaGeral, idCliente, request, response, tipoRelatorio, filter, orderBy, null, null);
	}
	
	public void imprimirPesquisaGeral(
			ProcessoVO pesquisaGeral, 
			UUID idCliente, 
			HttpServletRequest request,
			HttpServletResponse response,
			TipoRelatorio tipoRelatorio,
			String filter,
			String orderBy,
			TipoRelatorioPesquisaGeral tipoRelatorioPesquisaGeral,
			TipoDetalhamentoRelatorio detalhamento) {

		// An analytic report kind is sent entirely to the analytic flow. The rest of this method
		// serves only the plain listing.
		if (tipoRelatorioPesquisaGeral != null && tipoRelatorioPesquisaGeral.ehAnalitico()) {
			imprimirPesquisaGeralAnalitico(pesquisaGeral, idCliente, request, response, tipoRelatorio, detalhamento);
			return;
		}
		
		ConsultaProcessoFormularioListagem formularioListagem = new ConsultaProcessoFormularioListagem();
		
		// The parameter client is always taken from the session, even when idCliente is given, so
		// a session is required here too.
		UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
		List<UUID> idsLocalTramitacao = getIdsLocalTramitacao(pesquisaGeral);

		UUID idClienteProcesso;
		UsuarioLogado usuarioConexao;
		Boolean usuarioLogado = false;
		if (idCliente == null) {
			idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
			usuarioConexao = sessaoJwt;
			usuarioLogado = true;
		} else {
			idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		}
		
		NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
		
		boolean ehAdministradorEqp = false;
		// For this administrator role the logged person is not looked up. The person code and CPF
		// stay null, and fiscal and supervisor are false.
		if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
			ehAdministradorEqp = true;
		}
		
		PessoaVO pessoa = null;
		if (!ehAdministradorEqp) {
			pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
		}
		Integer codigoPessoaLogada = (pessoa != null) ? pessoa.getCodigo() : null;
		String cpfCnpjPessoaLogada = (pessoa != null) ? pessoa.getCpfCnpj() : null;
		boolean fiscal = pessoa != null && SimNao.S.equals(pessoa.getFiscal());
		boolean supervisor = pessoa != null && SimNao.S.equals(pessoa.getSupervisor());
		
		// The client-facing sort field names are translated into the ones the DAO query uses.
		orderBy = new ProcessoControlador(sessaoJwt).replaceOrderByFields(orderBy);
		try (Conexao conexao = new Conexao(usuarioConexao)) {
			ParametroDAO parametroDAO = new ParametroDAO(conexao);
			ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);
			
			List<UUID> idsLocaltramitacao = null;
			boolean sigilo = false;
			UUID idUsuarioLogado = null;
			
			if (usuarioLogado) {
				idUsuarioLogado = usuarioConexao.getIdUsuario();
			}
			
			// Unlike the paged search, this query also receives the role, the fiscal and
			// supervisor flags, the client's fiscal visibility rule and the logged person. The
			// visibility restrictions are therefore applied in the query itself.
			List<ProcessoModel> processoList = new ProcessoDAO(conexao).imprimirListaProcesso(pesquisaGeral.getIdTipoFluxoProcesso(), pesquisaGeral.getSituacoes(), 
					pesquisaGeral.getCodigo(), pesquisaGeral.getExercicio(), pesquisaGeral.getExercicioAte(), pesquisaGeral.getCpfCnpj(), pesquisaGeral.getIdLocalTramitacao(), pesquisaGeral.getDataCriacaoInicio(), 
					pesquisaGeral.getDataCriacaoFinal(), pesquisaGeral.getDataTramitacaoInicio(), pesquisaGeral.getDataTramitacaoFinal(), 
					pesquisaGeral.isVerificarUltimaOcorrencia(), pesquisaGeral.getNomeRequerente(), pesquisaGeral.getAutorOcorrencia(), pesquisaGeral.getFase(), pesquisaGeral.getIdEtapaProcesso(), 
					pesquisaGeral.getDescricaoProcesso(), 
					pesquisaGeral.getOrigemProcesso(), 
					idUsuarioLogado, pesquisaGeral.isListarProcessosTramitadosNaWeb(), idClienteProcesso, usuarioLogado,
					idsLocaltramitacao, sigilo, pesquisaGeral.getTipoCaracteristica(), 
					pesquisaGeral.getIdModeloFormulario(),
					pesquisaGeral.getDescricaoFormulario(), 
					papelUsuario,
					fiscal, parametro.getRegraVisualicaoFiscal(), supervisor, 
					codigoPessoaLogada, cpfCnpjPessoaLogada,
					idsLocalTramitacao, pesquisaGeral.getCodigoResponsavel(),
					pesquisaGeral.getNivelUrgencia(),
					pesquisaGeral.getSomenteMeusProcessos(),
					pesquisaGeral.getAceiteEletronico(),
					pesquisaGeral.getEfetivado(),
					pesquisaGeral.getFinalizado(),
					pesquisaGeral.getIdMesaVirtualPasta(),
					pesquisaGeral.getTipoSolicitacao(),
					pesquisaGeral.getProcessosAtrasados(),
					filter, orderBy);
			
			// Filters and masks the rows. With no row left it only adds a warning, and nothing is
			// written to the response.
			ConsultaProcessoFormularioListagem parseProcessosPesquisaGeral = parseProcessosPesquisaGeralVO(idCliente, pesquisaGeral, processoList, request, pesquisaGeral.getProcessosAtrasados(), fiscal, supervisor);
			formularioListagem.getEsMensagens().adicionar(parseProcessosPesquisaGeral.getEsMensagens());
			if(parseProcessosPesquisaGeral.getData().size() > 0) {
				List<ConsultaProcessoVO> procesosTratados = parseProcessosPesquisaGeral.getData();
				BrasaoDAO brasaoDAO = new BrasaoDAO(conexao);
				BrasaoModel brasao = brasaoDAO.buscarBrasaoPorIdCliente(idClienteProcesso);
	
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				String nomeEntidade = new ContaControlador().obterNomeCliente(idClienteProcesso);
				if (nomeEntidade != null) {
					parameters.put("NOME_ENTIDADE", nomeEntidade);
				}
				if (brasao != null) {
					// ByteArrayInputStream.close has no effect, so the stream put in the
					// parameters is still readable when the report is generated after this block.
					try(InputStream imagem = new ByteArrayInputStream(brasao.getImagem())){
						parameters.put("IMAGEM", imagem);
					} catch (IOException e) {
						e.printStackTrace();
					};
				}
	
				// CSV, XLSX and TXT use the tabular writer, HTML uses the Jasper HTML export, and
				// any other value, including null, produces a PDF.
				if(TipoRelatorio.CSV.equals(tipoRelatorio) || TipoRelatorio.XLSX.equals(tipoRelatorio) || TipoRelatorio.TXT.equals(tipoRelatorio)) {
					gerarRelatorioXlsCsvTXT(procesosTratados, response, tipoRelatorio);
				} else if(TipoRelatorio.HTML.equals(tipoRelatorio)) {
					new RelatorioControlador().gerarJasperHTML(parameters, "/relatorio", "processos.jasper", 
							procesosTratados, response);
				} else {
					new RelatorioControlador().gerarJasperPDF(parameters, "/relatorio", "processos.jasper", 
							procesosTratados, response);
				}
			}		
		}
	}
	
	/**
	 * A list of locals in the request wins, and it is returned as is, not copied. Otherwise the
	 * single local id is wrapped in a new list. With neither, the list is empty.
	 */
	private List<UUID> getIdsLocalTramitacao(ProcessoVO processoRequest) {
		List<UUID> idsLocalTramitacao = new ArrayList<>();
		if (processoRequest.getLocais() != null) {
			idsLocalTramitacao = processoRequest.getLocais();
		} else if (processoRequest.getIdLocalTramitacao() != null) {
			idsLocalTramitacao.add(processoRequest.getIdLocalTramitacao());
		}
		return idsLocalTramitacao;
	}
	
	private void gerarRelatorioXlsCsvTXT(
			List<ConsultaProcessoVO> consultaProcessoVOs, 
			HttpServletResponse response, 
			TipoRelatorio tipoRelatorio) {
		
		// Six fixed columns, all marked as shown. The row values must follow the same order.
		String[] colunas = {"Exercício", "Número", "Assunto", "Etapa atual", "Requerente", "Descrição"};
		List<String[]> linhas = new ArrayList<>();
		for (ConsultaProcessoVO consultaProcessoVo : consultaProcessoVOs) {
			linhas.add(new String[] {consultaProcessoVo.getExercicio().toString(), tratarCodigo(consultaProcessoVo.getCodigo()), consultaProcessoVo.getTipoProcesso(), consultaProcessoVo.getEtapaProcessoAtual(), consultaProcessoVo.getNomeRequerente(), consultaProcessoVo.getDescricao()});
		}
		SimNao[] colunasAExibir = new SimNao[colunas.length];
		Arrays.fill(colunasAExibir, SimNao.S);
		String footer = "";
		// Anything that is neither XLSX nor CSV is written as TXT.
		if (TipoRelatorio.XLSX.equals(tipoRelatorio)) {
			new RelatorioControlador().gerarXlsx(colunasAExibir, colunas, linhas, footer, response, null);
		} else if (TipoRelatorio.CSV.equals(tipoRelatorio)) {
			new RelatorioControlador().gerarRelatorioCsv(footer, colunas, linhas, response);
		} else {
			new RelatorioControlador().gerarRelatorioTxt(footer, colunas, linhas, response);
		}
	}
	
	/**
	 * 
	 * @param codigo
	 * @return codigo como string
	 */
	private String tratarCodigo(Integer codigo) {
		// Keeps a null code as null instead of producing the text "null".
		if(codigo != null) {
			return codigo.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Formats without zero padding: day 5 of month 3 gives "5/3/" followed by the year. A null
	 * timestamp throws NullPointerException.
	 */
	public String tratarData(Timestamp data) {
		LocalDateTime localData = data.toLocalDateTime();
		return localData.getDayOfMonth() + "/" + localData.getMonthValue() + "/" + localData.getYear();
	}
	
	/**
	 * Método para tratar os processos em uma pesquisaGeral ou por filtro
	 * 
	 * @param idCliente
	 * @param pesquisaGeral
	 * @param listaProcessos
	 * @param request
	 * @param processosAtrasados
	 * @param fiscal
	 * @param supervisor
	 * @return
	 */
	public ConsultaProcessoFormularioListagem parseProcessosPesquisaGeralVO(
			UUID idCliente, 
			ProcessoVO pesquisaGeral,
			List<ProcessoModel> listaProcessos,
			HttpServletRequest request,
			Boolean processosAtrasados,
			Boolean fiscal,
			Boolean supervisor) {

		/** Dados de retorno **/
		EsMensagens esMensagens = new EsMensagens();
		// True only when idCliente is null. Role and person are loaded only then, so integration
		// calls reach the visibility test with a null role.
		Boolean usuarioLogado = false;
		
		ConsultaProcessoFormularioListagem formularioListagem = new ConsultaProcessoFormularioListagem();

		/** Validações **/
		UsuarioLogado usuarioConexao;
		if (idCliente == null) {
			usuarioConexao = sessaoJwt;
			usuarioLogado = true;
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		}
		
		List<ConsultaProcessoVO> processos = new ArrayList<>();

		NivelDeAutoridadePapel papelUsuario = null;
		PessoaVO pessoa = null;
		if (usuarioLogado) {
	 		papelUsuario = new PermissaoControlador(sessaoJwt)
	 				.verificarNivelAutoridadeUsuario(request);
			pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
		}
		
		try (Conexao conexao = new Conexao(usuarioConexao)) {
			
			// Decided once for the whole list, not per process. The administrator and user roles,
			// or the fiscal or supervisor flag, allow every row. Anyone else gets none, which ends
			// in the "Nenhum processo encontrado." warning.
			boolean podeVisualizarProcesso = false;
			if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario) 
					|| NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario) 
					|| NivelDeAutoridadePapel.USUARIO.equals(papelUsuario)
					|| fiscal
					|| supervisor) {
				podeVisualizarProcesso = true;
			}
			
			// Only the forecast dates choose the path here. The overdue flag is read only inside
			// the dated branch, so without forecast dates every row is listed.
			if (pesquisaGeral.getDataPrevisaoInicio() == null && pesquisaGeral.getDataPrevisaoFinal() == null) {
				for (ProcessoModel p : listaProcessos) { 
					ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(p.getIdProcesso());
					String cpfCnpj = (requerentePrincipal != null) ? requerentePrincipal.getCpfCnpj() : null;
					if (podeVisualizarProcesso) {
						ConsultaProcessoVO consultaProcesso = new ConsultaProcessoVO(p, requerentePrincipal, null);
						ProcessoOcorrenciaModel ocorrenciaVigente = null;
						List<ProcessoOcorrenciaModel> ocorrencias = p.getOcorrencias();
						for (ProcessoOcorrenciaModel o : ocorrencias) {
							if(o.getVigente()) {
								ocorrenciaVigente = o;
							}
						}
	
						Boolean podeVisualizarDadosRequerente = new ProcessoControlador(sessaoJwt).validaSigiloDadosRequerente(ocorrencias, ocorrenciaVigente, cpfCnpj, pessoa, papelUsuario);
	
						// DADOS DO REQUERENTE
						if (requerentePrincipal != null && requerentePrincipal.getSigilo() && !podeVisualizarDadosRequerente) {
							consultaProcesso.setNomeRequerente("Solicitado sigilo");
						}
	
						processos.add(consultaProcesso);
					}
				}
			} else {
				for (ProcessoModel p : listaProcessos) { 
					ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(p.getIdProcesso());
					String cpfCnpj = (requerentePrincipal != null) ? requerentePrincipal.getCpfCnpj() : null;
					if (podeVisualizarProcesso) {
						List<EtapaProcessoModel> etapas = new TipoFluxoProcessoDAO(conexao).listarEtapasProcessoPorIdTipoFluxoProcesso(p.getTipoProcesso().getIdTipoFluxoProcesso());
						// Same calculation as in the search: the sum of all stages' maximum days
						// added to the creation date gives the due date used for the range test.
						Integer diasProFim = etapas.stream()
								.mapToInt(e -> e.getTempoMaximo())
								.sum();
						Date dataPrevisao = new Timestamp(TreatDate.adicionaDiasToDate(p.getDataCriacao(), diasProFim).getTime());
												
						// CONSULTA COM DATA PREVISAO FINAL PREVISTA PARA ATENDIMENTO
						boolean dentroDaPrevisao = dentroDaPrevisao(pesquisaGeral.getDataPrevisaoInicio(), pesquisaGeral.getDataPrevisaoFinal(), dataPrevisao);
						if (dentroDaPrevisao) {
							ConsultaProcessoVO consultaProcesso = new ConsultaProcessoVO(p, requerentePrincipal, null);
	
							ProcessoOcorrenciaModel ocorrenciaVigente = null;
							List<ProcessoOcorrenciaModel> ocorrencias = p.getOcorrencias();
							for (ProcessoOcorrenciaModel o : ocorrencias) {
								if(o.getVigente()) {
									ocorrenciaVigente = o;
								}
							}
		
							Boolean podeVisualizarDadosRequerente = new ProcessoControlador(sessaoJwt).validaSigiloDadosRequerente(ocorrencias, ocorrenciaVigente, cpfCnpj, pessoa, papelUsuario);
	
							// DADOS DO REQUERENTE
							if (requerentePrincipal != null && requerentePrincipal.getSigilo() && !podeVisualizarDadosRequerente) {
								consultaProcesso.setNomeRequerente("Solicitado sigilo");
							}
		
							processos.add(consultaProcesso);
						}
						
						// CONSULTA COM PROCESSO PREVISTO COMO ATRASADOS
						if (pesquisaGeral.getProcessosAtrasados() && !dentroDaPrevisao) {							
    						Integer diasProFimEtapa = etapas.stream()
    							.mapToInt(e -> (p.getEtapaProcesso().getSequencia() <= e.getSequencia()) ? e.getTempoMaximo() : 0)
    							.sum();
    						Date dataPrevisaoEtapa = new Timestamp(TreatDate.adicionaDiasToDate(p.getDataCriacao(), diasProFimEtapa).getTime());

							if ( (SimNao.S.equals(p.getFinalizado()) && p.getDataAtualizacao().after(dataPrevisao)) 
									|| (SimNao.N.equals(p.getFinalizado()) && new Date().after(dataPrevisaoEtapa)) ) {
    							ConsultaProcessoVO consultaProcesso = new ConsultaProcessoVO(p, requerentePrincipal, null);
							
								ProcessoOcorrenciaModel ocorrenciaVigente = null;
								List<ProcessoOcorrenciaModel> ocorrencias = p.getOcorrencias();
								for (ProcessoOcorrenciaModel o : ocorrencias) {
									if(o.getVigente()) {
										ocorrenciaVigente = o;
									}
								}
		
								Boolean podeVisualizarDadosRequerente = new ProcessoControlador(sessaoJwt).validaSigiloDadosRequerente(ocorrencias, ocorrenciaVigente, cpfCnpj, pessoa, papelUsuario);
	
								// DADOS DO REQUERENTE
								if (requerentePrincipal != null && requerentePrincipal.getSigilo() && !podeVisualizarDadosRequerente) {
									consultaProcesso.setNomeRequerente("Solicitado sigilo");
								}
		
								processos.add(consultaProcesso);
        					}
    					}
					}
				}
			}

			/** Check de retorno vazio e retorno final **/
			if (processos.isEmpty()) {
				esMensagens.adicionarNovoAviso("Nenhum processo encontrado.");
				formularioListagem.setEsMensagens(esMensagens);
				return formularioListagem;
			}
		}
		formularioListagem.setData(processos);
		return formularioListagem;
	}

	/**
	 * Runs the analytic report. The requested detail level is first checked against the user's
	 * role and supervisor flag, and the level allowed is used both to build the report and to
	 * render it. The header parameters carry only the entity name.
	 */
	private void imprimirPesquisaGeralAnalitico(ProcessoVO pesquisaGeral, 
	                                                 UUID idCliente, 
	                                                 HttpServletRequest request,
	                                                 HttpServletResponse response,
	                                                 TipoRelatorio tipoRelatorio,
	                                                 TipoDetalhamentoRelatorio detalhamento) {
	    UUID idClienteProcesso = (idCliente == null)
	            ? new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO)
	            : new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
	    NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
	    PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
	    boolean supervisor = pessoa != null && SimNao.S.equals(pessoa.getSupervisor());

	    TipoDetalhamentoRelatorio detalhamentoEfetivo = PermissaoRelatorioAnalitico
	            .resolverDetalhamento(detalhamento, tipoRelatorio, papelUsuario, supervisor);

	    RelatorioAnaliticoVO relatorio = montarRelatorioAnalitico(pesquisaGeral, idCliente, idClienteProcesso,
	            papelUsuario, pessoa, supervisor, detalhamentoEfetivo);

	    new RelatorioAnaliticoSaida().gerar(relatorio, tipoRelatorio, detalhamentoEfetivo, response,
	            parametrosDoRelatorio(idClienteProcesso));
	}

	/**
	 * Counts the tramitações the analytic report would hold, using the same filters. A null count
	 * from the DAO is reported as 0.
	 */
	public ContagemTramitacoesVO contarTramitacoesAnalitico(ProcessoVO pesquisaGeral, UUID idCliente, HttpServletRequest request) {
	    UUID idClienteProcesso = (idCliente == null)
	            ? new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO)
	            : new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
	    NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
	    PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
	    boolean supervisor = pessoa != null && SimNao.S.equals(pessoa.getSupervisor());
	    try (Conexao conexao = new Conexao(sessaoJwt)) {
	        PesquisaGeralFiltroDTO filtros = montarFiltrosAnalitico(pesquisaGeral, idClienteProcesso, papelUsuario, pessoa, supervisor);
	        Long total = new ProcessoDAO(conexao).contarTramitacoesAnalitico(filtros);
	        return ContagemTramitacoesVO.de(total == null ? 0L : total);
	    }
	}

	public PermissaoAnaliticoVO permissaoRelatorioAnalitico(HttpServletRequest request) {
	    NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
	    PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
	    boolean supervisor = pessoa != null && SimNao.S.equals(pessoa.getSupervisor());
	    // Tells whether this user may see the summary part of the analytic report, based on role
	    // and supervisor flag.
	    return new PermissaoAnaliticoVO(PermissaoRelatorioAnalitico.podeVerResumo(papelUsuario, supervisor));
	}

	private RelatorioAnaliticoVO montarRelatorioAnalitico(ProcessoVO pesquisaGeral, UUID idCliente, UUID idClienteProcesso,
	            NivelDeAutoridadePapel papelUsuario, PessoaVO pessoa, boolean supervisor,
	            TipoDetalhamentoRelatorio detalhamento) {
	    RelatorioAnaliticoVO relatorio = new RelatorioAnaliticoVO();
	    try (Conexao conexao = new Conexao(sessaoJwt)) {
	        PesquisaGeralFiltroDTO filtros = montarFiltrosAnalitico(pesquisaGeral, idClienteProcesso, papelUsuario, pessoa, supervisor);

	        ProcessoDAO processoDAO = new ProcessoDAO(conexao);
	        // The count is checked before any rows are loaded, so an oversized query fails without
	        // fetching them.
	        validarTetoDeTramitacoes(processoDAO.contarTramitacoesAnalitico(filtros));

	        // Occurrences whose local was deleted come from a separate query and are appended
	        // after the others. When access is limited, only those belonging to processes already
	        // present in the first list are kept.
	        List<ProcessoOcorrenciaModel> ocorrencias = juntarOcorrenciasComLocalExcluido(
	                processoDAO.listarTramitacoesAnalitico(filtros),
	                processoDAO.listarTramitacoesAnaliticoComLocalExcluido(filtros),
	                ProcessoAnaliticoQueryBuilder.acessoLimitado(filtros));

	        // The main requesters are loaded once for all processes in the list. They feed both
	        // the partial-secrecy filter and the requester column.
	        Map<UUID, ProcessoRequerenteModel> requerentePorProcesso = buscarRequerentesPrincipais(ocorrencias, conexao);
	        ocorrencias = filtrarPorSigiloParcial(ocorrencias, papelUsuario, pessoa, conexao, processoDAO, requerentePorProcesso);

	        // Rows are built after the secrecy filter, so hidden occurrences never reach the
	        // names, the requesters or the summaries.
	        List<TramitacaoAnaliticaVO> linhas = new MontadorTramitacaoAnalitica().montar(ocorrencias, idClienteProcesso);
	        preencherNomesDosServidores(linhas, idCliente);
	        preencherRequerentes(linhas, requerentePorProcesso);
	        relatorio.setTramitacoes(linhas);

	        // Summary and per-employee totals are worked out only when the resolved detail level
	        // asks for them.
	        if (detalhamento.exigeResumo()) {
	            CalculadorAgregacoesAnalitico calculador = new CalculadorAgregacoesAnalitico();
	            relatorio.setSumario(calculador.calcularSumario(linhas));
	            relatorio.setResumoPorServidor(calculador.calcularResumoPorServidor(linhas));
	        }
	    }
	    return relatorio;
	}

	static List<ProcessoOcorrenciaModel> juntarOcorrenciasComLocalExcluido(List<ProcessoOcorrenciaModel> comLocal,
	            List<ProcessoOcorrenciaModel> comLocalExcluido,
	            boolean somenteDeProcessosVisiveis) {
	    // The set of visible processes is the set of processes that have at least one occurrence
	    // in the regular list. For example, with the regular list covering P1 and P2 and
	    // deleted-local rows for P2 and P3, limited access appends only P2's rows, while full
	    // access appends both.
	    Set<UUID> processosVisiveis = FiltroSigiloParcialAnalitico.agruparPorProcesso(comLocal).keySet();
	    List<ProcessoOcorrenciaModel> todas = new ArrayList<>(comLocal);
	    comLocalExcluido.stream()
	            .filter(ocorrencia -> !somenteDeProcessosVisiveis || processosVisiveis.contains(ocorrencia.getProcesso().getIdProcesso()))
	            .forEach(todas::add);
	    return todas;
	}

	/** Whether the forecast falls in the range given; false when neither bound is given. The end counts up to 23:59. */
	private static boolean dentroDaPrevisao(Date inicio, Date fim, Date dataPrevisao) {
		// The start bound is strict and the end bound is inclusive once moved to 23:59. A forecast
		// exactly at the start instant is out of range, while one later on the end day is still in
		// range.
		return (inicio != null || fim != null)
				&& (inicio == null || inicio.before(dataPrevisao))
				&& (fim == null || !TreatDate.ajustaHoraPara23e59(fim).before(dataPrevisao));
	}

	private void validarTetoDeTramitacoes(Long total) {
	    // A null total passes. A total equal to the ceiling is still accepted; only a larger total
	    // is refused with an unprocessable error.
	    if (total != null && total > ContagemTramitacoesVO.TETO_TRAMITACOES) {
	        throw new TramitacaoProcessoUnprocessableException(
	                "A consulta retornou " + total + " tramitações, acima do limite de 5000."
	                        + " Refine os filtros (exercício, local ou período) e tente novamente.");
	    }
	}

	private Map<UUID, ProcessoRequerenteModel> buscarRequerentesPrincipais(List<ProcessoOcorrenciaModel> ocorrencias, Conexao conexao) {
	    Map<UUID, ProcessoRequerenteModel> porProcesso = new HashMap<>();
	    // Queried once for all distinct processes in the list. If a process comes back with more
	    // than one main requester, the first one returned is kept.
	    new ProcessoRequerenteDAO(conexao)
	            .buscarRequerentesPrincipaisPorIdsProcesso(FiltroSigiloParcialAnalitico.agruparPorProcesso(ocorrencias).keySet())
	            .forEach(requerente -> porProcesso.putIfAbsent(requerente.getProcesso().getIdProcesso(), requerente));
	    return porProcesso;
	}

	private List<ProcessoOcorrenciaModel> filtrarPorSigiloParcial(List<ProcessoOcorrenciaModel> ocorrencias,
	            NivelDeAutoridadePapel papelUsuario,
	            PessoaVO pessoa,
	            Conexao conexao,
	            ProcessoDAO processoDAO,
	            Map<UUID, ProcessoRequerenteModel> requerentePorProcesso) {
	    // Occurrences are returned unchanged when the client's parameters do not enable partial
	    // secrecy, or when no listed process uses it.
	    if (!clientePermiteSigiloParcial(conexao)) {
	        return ocorrencias;
	    }
	    List<UUID> idsSigilosos = FiltroSigiloParcialAnalitico.idsDeProcessosComSigiloParcial(ocorrencias);
	    if (idsSigilosos.isEmpty()) {
	        return ocorrencias;
	    }
	    // Loads every occurrence of the secret processes, not only the filtered ones, because the
	    // secrecy check needs the whole history of each process.
	    Map<UUID, List<ProcessoOcorrenciaModel>> ocorrenciasCompletas = FiltroSigiloParcialAnalitico.agruparPorProcesso(
	            processoDAO.buscarProcessoOcorrenciaPorIdsProcesso(idsSigilosos));
	    Map<UUID, String> cpfCnpjPorProcesso = new HashMap<>();
	    // The requester's CPF or CNPJ is recorded for each secret process, and null when no
	    // requester was found.
	    idsSigilosos.forEach(idProcesso -> {
	        ProcessoRequerenteModel requerente = requerentePorProcesso.get(idProcesso);
	        cpfCnpjPorProcesso.put(idProcesso, requerente != null ? requerente.getCpfCnpj() : null);
	    });
	    return new FiltroSigiloParcialAnalitico(new ProcessoControlador(sessaoJwt), ocorrenciasCompletas,
	            cpfCnpjPorProcesso).filtrar(ocorrencias, papelUsuario, pessoa);
	}

	private boolean clientePermiteSigiloParcial(Conexao conexao) {
	    UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
	    ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
	    // A missing parameter record counts as "not allowed".
	    return parametro != null && Boolean.TRUE.equals(parametro.getPermiteSigiloParcial());
	}

	/**
	 * Builds the same filter object for both the count and the listing, so the ceiling check and
	 * the rows always match. Person code, CPF and fiscal flag are null or false when no person is
	 * found.
	 */
	private PesquisaGeralFiltroDTO montarFiltrosAnalitico(ProcessoVO pesquisaGeral, UUID idClienteProcesso,
	            NivelDeAutoridadePapel papelUsuario, PessoaVO pessoa, boolean supervisor) {
	    return new PesquisaGeralFiltroDTO.Builder()
	            .from(pesquisaGeral)
	            .idCliente(idClienteProcesso)
	            .papelUsuarioLogado(papelUsuario)
	            .codigoPessoaLogada(pessoa != null ? pessoa.getCodigo() : null)
	            .cpfCnpjPessoaLogada(pessoa != null ? pessoa.getCpfCnpj() : null)
	            .supervisor(supervisor)
	            .fiscal(pessoa != null && SimNao.S.equals(pessoa.getFiscal()))
	            .pesquisaGeral(true)
	            .idsLocalTramitacao(getIdsLocalTramitacao(pesquisaGeral))
	            .build();
	}

	static UsuarioLogado usuarioDoBancoDeNomes(UsuarioLogado sessao, UUID idCliente) {
	    // Names are read as the session user when no client is given, and as the integration user
	    // otherwise.
	    return idCliente == null ? sessao : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
	}

	private void preencherNomesDosServidores(List<TramitacaoAnaliticaVO> linhas, UUID idCliente) {
	    // Collects each distinct responsible code once. With none, the method returns without
	    // touching any row.
	    List<Integer> codigos = linhas.stream().map(TramitacaoAnaliticaVO::getCodigoResponsavel)
	            .filter(Objects::nonNull).distinct().collect(Collectors.toList());
	    if (codigos.isEmpty()) {
	        return;
	    }
	    PessoaControlador pessoaControlador = new PessoaControlador(sessaoJwt);
	    List<PessoaScpModel> pessoas = ExecutorTransacaoBanco.buscarSemTransacaoBanco2(
	            usuarioDoBancoDeNomes(sessaoJwt, idCliente),
	            conexaoScp -> pessoaControlador.consultaPessoasScpPorTipoBanco(conexaoScp, codigos));
	    Map<Integer, String> nomePorCodigo = pessoas.stream()
	            .collect(Collectors.toMap(PessoaScpModel::getCodPessoa, PessoaScpModel::getNome, (existente, novo) -> existente));
	    linhas.forEach(linha -> linha.setResponsavel(nomePorCodigo.get(linha.getCodigoResponsavel())));
	}

	private void preencherRequerentes(List<TramitacaoAnaliticaVO> linhas, Map<UUID, ProcessoRequerenteModel> requerentePorProcesso) {
	    linhas.forEach(linha -> {
	        ProcessoRequerenteModel requerente = requerentePorProcesso.get(linha.getIdProcesso());
	        // Rows of processes without a main requester keep whatever requester value they
	        // already had.
	        if (requerente != null) {
	            linha.setRequerente(requerente.getNome());
	        }
	    });
	}

	/**
	 * Builds the report header parameters, which hold only the entity name, and leaves the entry
	 * out when the name is null.
	 */
	private HashMap<String, Object> parametrosDoRelatorio(UUID idClienteProcesso) {
	    HashMap<String, Object> parameters = new HashMap<>();
	    String nomeEntidade = new ContaControlador().obterNomeCliente(idClienteProcesso);
	    if (nomeEntidade != null) {
	        parameters.put("NOME_ENTIDADE", nomeEntidade);
	    }
	    return parameters;
	}

	/**
	 * Lists the clients this client may send processes to, as select options of id and name.
	 */
	public List<OpcaoParaSelect> listarEntidadesComTramiteEntreEntidades() {
		UUID idCliente = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
		List<UUID> idClientes = new ArrayList<>();
		try(Conexao conexao = new Conexao(sessaoJwt)){
			idClientes = new ParametroDAO(conexao).buscarParametroTramitaEntreEntidades(idCliente);
		}
		// Without any configured partner clients, the list falls back to the caller's own client,
		// so there is always at least one option.
		if(idClientes == null || idClientes.isEmpty()) {
			idClientes = new ArrayList<>();
			idClientes.add(idCliente);
		}
		List<ClienteVO> clienteVO = new ClienteController().getClientes(idClientes);		
		List<OpcaoParaSelect> opcoes = clienteVO.stream()
			.map(c -> new OpcaoParaSelect(c.getId(), c.getNome()))
			.collect(Collectors.toList());		
		
		return opcoes;
	}
	
	
}
