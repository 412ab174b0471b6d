/*
 * Handles the form templates of a process workflow: paged and select listings, lookups by
 * sequential code or by id, create, update, delete, and reading the answered form attached to a
 * process along with its PDF attachment. Most methods run in one of two modes: with no client id
 * they connect as the session user and resolve the client from the session; with a client id they
 * connect as USUARIO_WS_INTEGRACAO and resolve the client from that id. Each lookup loads the
 * template, then its questions, then the options of every question, and wraps them in VO objects.
 * Writes open one connection, validate first, and then run every insert or delete in a single
 * transaction that is rolled back on any failure.
 */
package br.com.seltebex.tramitacaoprocesso.controller.formulario;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.formulario.FormularioRespostaModel;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormPerguntaModel;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormPerguntaOpcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormularioDAO;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormularioModel;
import br.com.seltebex.tramitacaoprocesso.model.formulario.TipoCampo;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import jakarta.persistence.PersistenceException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.exception.ConstraintViolationException;

public class ModeloFormularioControlador {

	/**
	 * Session shared by every method; it serves both as the user that opens connections and as the
	 * source for resolving the client that owns the templates.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;

	public ModeloFormularioControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		super();
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Listing for the logged-in session; passing a null client selects the session branch of the
	 * overload below.
	 */
	public ModeloFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
		return carregarTelaListagem(skip, take, orderBy, filter, null);
	}

	/**
	 * Builds one page of templates for a grid; skip and take are row offsets, which the DAO
	 * receives as a 1-based page number and a page size.
	 */
	public ModeloFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter,
			UUID idCliente) {
		ModeloFormularioListagem formulario = new ModeloFormularioListagem();
		Integer numeroPaginaAtual = 1;
		UUID idClienteFormulario;

		// A missing page size falls back to the system-wide table row count.
		if (take == null)
			take = VariavelSistema.LINHAS_DA_TABELAS;
		// Integer division maps the row offset to a page, e.g. skip 45, take 20 gives 45/20 + 1 =
		// 3; a null or zero skip keeps page 1.
		if (skip != null && skip > 0)
			numeroPaginaAtual = (skip / take) + 1;
		Pagina<ModeloFormularioModel> paginaModelos;

		// The template table can be shared, so the owning client id comes from ComumControlador
		// rather than straight from the session or argument.
		if (idCliente == null) {
			idClienteFormulario = new ComumControlador().idClienteTabelas(sessaoJwt,
					TabelasCompartilhadas.MODELO_FORMULARIO);
			try (Conexao conexao = new Conexao(sessaoJwt)) {
				paginaModelos = new ModeloFormularioDAO(conexao)
						.listarModeloFormPaginadoPorIdClienteEPaginaERegistroPorPagina(idClienteFormulario,
								numeroPaginaAtual, take, orderBy, filter);
			}
		} else {
			idClienteFormulario = new ComumControlador().idClienteTabelas(idCliente,
					TabelasCompartilhadas.MODELO_FORMULARIO);
			// With an explicit client there is no session to trust, so the query runs as the
			// integration user.
			UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			try (Conexao conexao = new Conexao(usuarioConexao)) {
				paginaModelos = new ModeloFormularioDAO(conexao)
						.listarModeloFormPaginadoPorIdClienteEPaginaERegistroPorPagina(idClienteFormulario,
								numeroPaginaAtual, take, orderBy, filter);
			}
		}
		// Only the converted records and the overall total are returned, which lets the grid
		// compute its page count.
		formulario.setData(paginaModelos.getRegistros().stream().map(f -> new ModeloFormularioVO(f))
				.collect(Collectors.toList()));
		formulario.setTotalCount(paginaModelos.getQuantidadeTotal());
		return formulario;
	}

	/**
	 * Looks a template up by its per-client sequential code, always as the session user and for
	 * the session's client.
	 */
	public ModeloFormulario buscarPorCodigo(Integer codigo) {
		ModeloFormulario formulario = new ModeloFormulario();
		ModeloFormularioVO modeloFormulario = new ModeloFormularioVO();
		EsMensagens esMensagens = new EsMensagens();
		UsuarioLogado usuarioConexao;
		usuarioConexao = sessaoJwt;

		try (Conexao conexao = new Conexao(usuarioConexao)) {
			ModeloFormularioDAO modeloFormDAO = new ModeloFormularioDAO(conexao);
			ModeloFormularioModel modeloForm = modeloFormDAO.buscarModeloFormPorCodigo(codigo,
					new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MODELO_FORMULARIO));
			// The returned code must equal the requested one; otherwise the method returns early
			// with only an error message and no template or questions.
			if (modeloForm == null || !modeloForm.getCodigo().equals(codigo)) {
				esMensagens.adicionarNovoErro("Modelo de formulário não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			List<ModeloFormPerguntaModel> perguntasFormulario = modeloFormDAO
					.listarPerguntasPorIdModeloFormulario(modeloForm.getIdModeloFormulario());

			// Questions are wrapped without an answer (null), since this is the empty template,
			// not a filled form.
			formulario.setPerguntasFormulario(perguntasFormulario.stream()
					.map(p -> new PerguntaFormularioVO(p, null)).collect(Collectors.toList()));

			// Options are fetched with one query per question, reusing the same DAO and connection
			// before it closes.
			formulario.getPerguntasFormulario().stream().forEach(p -> {
				List<ModeloFormPerguntaOpcaoModel> opcoes = modeloFormDAO
						.listarPerguntaOpcoesPorIdModeloFormPergunta(p.getIdModeloFormPergunta());
				p.setOpcoes(opcoes.stream().map(o -> new OpcaoPerguntaVO(o)).collect(Collectors.toList()));
			});

			// The in-use flag lets the screen tell the user that the question set can no longer be
			// changed (see atualizar).
			modeloFormulario = new ModeloFormularioVO(modeloForm);
			modeloFormulario
					.setFormularioEmUso(modeloFormDAO.verificaFormularioEmUso(modeloForm.getIdModeloFormulario()));
		}

		formulario.setModeloFormulario(modeloFormulario);
		return formulario;
	}

	/**
	 * Lookup by id for the logged-in session.
	 */
	public ModeloFormulario buscar(UUID idModeloForm) {
		return buscar(idModeloForm, null);
	}

	/**
	 * Loads a template by id with its questions and options, in either session or integration
	 * mode.
	 */
	public ModeloFormulario buscar(UUID idModeloForm, UUID idCliente) {
		ModeloFormulario formulario = new ModeloFormulario();
		ModeloFormularioVO modeloFormulario = new ModeloFormularioVO();
		EsMensagens esMensagens = new EsMensagens();
		UsuarioLogado usuarioConexao;
		UUID idClienteModeloForm = null;

		if (idCliente == null) {
			usuarioConexao = sessaoJwt;
			idClienteModeloForm = new ComumControlador().idClienteTabelas(sessaoJwt,
					TabelasCompartilhadas.MODELO_FORMULARIO);
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			idClienteModeloForm = new ComumControlador().idClienteTabelas(idCliente,
					TabelasCompartilhadas.MODELO_FORMULARIO);
		}
		try (Conexao conexao = new Conexao(usuarioConexao)) {
			ModeloFormularioDAO modeloFormDAO = new ModeloFormularioDAO(conexao);
			ModeloFormularioModel modeloForm = modeloFormDAO.buscarModeloFormPorIdFormulario(idModeloForm);

			// The id lookup itself is not filtered by client, so ownership is checked here; a
			// template of another client is reported as not found.
			if (modeloForm == null || !modeloForm.getIdCliente().equals(idClienteModeloForm)) {
				esMensagens.adicionarNovoErro("Modelo de formulário não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			List<ModeloFormPerguntaModel> perguntasFormulario = modeloFormDAO
					.listarPerguntasPorIdModeloFormulario(idModeloForm);

			formulario.setPerguntasFormulario(perguntasFormulario.stream()
					.map(p -> new PerguntaFormularioVO(p, null)).collect(Collectors.toList()));

			// Same per-question option loading as in buscarPorCodigo.
			formulario.getPerguntasFormulario().stream().forEach(p -> {
				List<ModeloFormPerguntaOpcaoModel> opcoes = modeloFormDAO
						.listarPerguntaOpcoesPorIdModeloFormPergunta(p.getIdModeloFormPergunta());
				p.setOpcoes(opcoes.stream().map(o -> new OpcaoPerguntaVO(o)).collect(Collectors.toList()));
			});

			modeloFormulario = new ModeloFormularioVO(modeloForm);
			modeloFormulario.setFormularioEmUso(modeloFormDAO.verificaFormularioEmUso(idModeloForm));
		}
		formulario.setModeloFormulario(modeloFormulario);
		return formulario;
	}

	/**
	 * Only checks title and description lengths; questions and the unique title are checked by the
	 * callers.
	 */
	public EsMensagens validarModeloForm(ModeloFormularioVO modelo) {
		EsMensagens esMensagens = new EsMensagens();

		if (modelo.getTitulo() == null || modelo.getTitulo().isBlank()) {
			esMensagens.adicionarNovoErro("Título é obrigatório.");
		}

		// Length counts characters: exactly 10000 passes, 10001 adds the error; a null description
		// is allowed.
		if (modelo.getDescricao() != null && modelo.getDescricao().length() > 10000) {
			esMensagens.adicionarNovoErro("Descrição excede o tamanho máximo (10000).");
		}

		return esMensagens;
	}

	/**
	 * Creates a template with all its questions and options; returns the accumulated messages,
	 * with a success message only after commit.
	 */
	public EsMensagens cadastrar(ModeloFormulario formulario) {
		if (formulario == null) {
			formulario = new ModeloFormulario();
		}

		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteModeloForm = new ComumControlador().idClienteTabelas(sessaoJwt,
				TabelasCompartilhadas.MODELO_FORMULARIO);
		ModeloFormularioModel modeloForm = new ModeloFormularioModel();
		modeloForm = formulario.getModeloFormulario().popularFormularioModelAtravesDoFormulario(modeloForm);
		modeloForm.setIdCliente(idClienteModeloForm);

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ModeloFormularioDAO modeloFormDao = new ModeloFormularioDAO(conexao);

			// The unique-title check compares trimmed, lower-cased titles against every template
			// this DAO call returns, so "Ficha " clashes with "ficha".
			List<ModeloFormularioModel> modelosExistentes = modeloFormDao.listarTodosModelosFormulario();
			for (ModeloFormularioModel m : modelosExistentes) {
				String tituloExistente = m.getTitulo().trim().toLowerCase();
				if (tituloExistente == null || modeloForm.getTitulo() == null
						|| !tituloExistente.equals(modeloForm.getTitulo().trim().toLowerCase())) {
					continue;
				}
				esMensagens.adicionarNovoErro("Já existe um modelo de formulário com esse título.");
				break;
			}

			// Field validation runs even after a title clash, so the user receives every error at
			// once.
			esMensagens.adicionar(this.validarModeloForm(formulario.getModeloFormulario()));

			// Nothing has been written yet, so returning here needs no rollback.
			if (esMensagens.contemErro()) {
				return esMensagens;
			}

			conexao.beginTransaction();
			try {
				// ==== buscar último código desse cliente e adicionar +1 ====
				Integer codigo = modeloFormDao.buscarUltimoCodigoPorIdCliente(idClienteModeloForm);
				// E.g. when the client's highest code is 7, the new template gets code 8.
				modeloForm.setCodigo(codigo + 1);

				// The header is saved first and its returned instance is attached to each question
				// so the questions reference the persisted template.
				modeloForm = modeloFormDao.gravar(modeloForm);
				for (PerguntaFormularioVO pergunta : formulario.getPerguntasFormulario()) {
					ModeloFormPerguntaModel modeloFormPergunta = pergunta
							.popularModeloFormPerguntaModelAtravesDoFormulario(new ModeloFormPerguntaModel());
					// Questions are created new from the VO, never updated, so each carries the
					// newly saved template.
					modeloFormPergunta.setModeloFormulario(modeloForm);
					modeloFormPergunta = modeloFormDao.gravar(modeloFormPergunta);

					for (OpcaoPerguntaVO opcao : pergunta.getOpcoes()) {
						ModeloFormPerguntaOpcaoModel modeloFormPerguntaOpcao = opcao
								.popularModeloFormPerguntaOpcaoModelAtravesDoFormulario(
										new ModeloFormPerguntaOpcaoModel());
						// Each option is linked to the question instance returned by gravar, in
						// the same way as questions are linked to the template.
						modeloFormPerguntaOpcao.setModeloFormPergunta(modeloFormPergunta);
						modeloFormPerguntaOpcao = modeloFormDao.gravar(modeloFormPerguntaOpcao);
					}
				}

				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoInsercao();
			} catch (Exception e) {
				e.printStackTrace();
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro("Erro inesperado");
			}
		}
		return esMensagens;
	}

	/**
	 * Updates the template header and, only while no process uses it, replaces its whole question
	 * set.
	 */
	public EsMensagens atualizar(UUID idModeloForm, ModeloFormulario formulario) {
		if (formulario == null) {
			formulario = new ModeloFormulario();
		}

		UUID idClienteModeloDoc = new ComumControlador().idClienteTabelas(sessaoJwt,
				TabelasCompartilhadas.MODELO_FORMULARIO);
		EsMensagens esMensagens = new EsMensagens();
		
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ModeloFormularioDAO modeloFormDAO = new ModeloFormularioDAO(conexao);
			ModeloFormularioModel modelo = modeloFormDAO.buscarModeloFormPorIdFormulario(idModeloForm);

			// The title clash check skips the template being edited by comparing ids, so saving it
			// with its own title passes.
			List<ModeloFormularioModel> modelosExistentes = modeloFormDAO.listarTodosModelosFormulario();
			
			// A null new title never equals an existing title, so it raises no clash;
			// validarModeloForm then reports it as required.
			String tituloNovo = formulario.getModeloFormulario().getTitulo() == null ? null
					: formulario.getModeloFormulario().getTitulo().trim().toLowerCase();
			for (ModeloFormularioModel modeloExistente : modelosExistentes) {
				if(modeloExistente == null || modeloExistente.getIdModeloFormulario() == null || modeloExistente.getTitulo() == null) {
					continue;
				}
				String tituloExistente = modeloExistente.getTitulo().trim().toLowerCase();
				UUID idExistente = modeloExistente.getIdModeloFormulario();
				// When the template was not found, modelo is null and this check never fires; the
				// not-found error below covers that case.
				if(tituloExistente.equals(tituloNovo) && modelo != null && !idExistente.equals(modelo.getIdModeloFormulario())) {
					esMensagens.adicionarNovoErro("Já existe um modelo de formulário com esse título.");
					break;
				}
			}

			// Ownership check: a template of another client is treated as missing, as in buscar.
			if (modelo == null || !modelo.getIdCliente().equals(idClienteModeloDoc)) {
				esMensagens.adicionarNovoErro("Modelo de formulário não encontrado.");
			}

			esMensagens.adicionar(this.validarModeloForm(formulario.getModeloFormulario()));

			if (esMensagens.contemErro()) {
				return esMensagens;
			}

			// Copies the edited header fields onto the loaded entity, so the id, client and code
			// stay those of the stored record.
			modelo = formulario.getModeloFormulario().popularFormularioModelAtravesDoFormulario(modelo);

			conexao.beginTransaction();
			try {
				// Read before the header is saved; the answer decides whether questions may be
				// rebuilt.
				Boolean formEmUso = modeloFormDAO.verificaFormularioEmUso(idModeloForm);
				
				modelo = modeloFormDAO.gravar(modelo);
				// When the template is in use, only the header changes and the existing questions
				// are kept, so answers already given still point at them.
				if (!formEmUso) 
				{
					// Replacement deletes every stored question and recreates it from the request;
					// the questions get new rows rather than keeping their old ones.
					List<ModeloFormPerguntaModel> perguntas = modeloFormDAO.listarPerguntasPorIdModeloFormulario(idModeloForm);
					perguntas.stream().forEach(p ->{
						List<ModeloFormPerguntaOpcaoModel> opcoes = modeloFormDAO.listarPerguntaOpcoesPorIdModeloFormPergunta(p.getIdModeloFormPergunta());
						// Options go before their question so that no option is left referring to
						// a deleted question.
						opcoes.stream().forEach(o -> modeloFormDAO.excluir(o));
						modeloFormDAO.excluir(p);
					});
					
					// Recreation follows the same order as in cadastrar: question saved first,
					// then its options linked to the saved question.
					for(PerguntaFormularioVO p : formulario.getPerguntasFormulario()) {
						ModeloFormPerguntaModel modeloFormPergunta = p.popularModeloFormPerguntaModelAtravesDoFormulario(new ModeloFormPerguntaModel());
						modeloFormPergunta.setModeloFormulario(modelo);
						modeloFormPergunta = modeloFormDAO.gravar(modeloFormPergunta);
						for(OpcaoPerguntaVO o: p.getOpcoes()) {
							ModeloFormPerguntaOpcaoModel modeloFormPerguntaOpcao = o.popularModeloFormPerguntaOpcaoModelAtravesDoFormulario(new ModeloFormPerguntaOpcaoModel());
							modeloFormPerguntaOpcao.setModeloFormPergunta(modeloFormPergunta);
							modeloFormPerguntaOpcao = modeloFormDAO.gravar(modeloFormPerguntaOpcao);
						}
					}
				}
				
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
	 * Deletes a template, its questions and their options, provided it belongs to the client and
	 * no process uses it.
	 */
	public EsMensagens excluir(UUID idModeloForm) {
		UUID idClienteModeloForm = new ComumControlador().idClienteTabelas(sessaoJwt,
				TabelasCompartilhadas.MODELO_FORMULARIO);
		EsMensagens esMensagens = new EsMensagens();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ModeloFormularioDAO modeloFormDAO = new ModeloFormularioDAO(conexao);
			ModeloFormularioModel modelo = modeloFormDAO.buscarModeloFormPorIdFormulario(idModeloForm);

			// Both checks run and their errors accumulate before the single early return below.
			if (modelo == null || (!modelo.getIdCliente().equals(idClienteModeloForm))) {
				esMensagens.adicionarNovoErro("Modelo de formulário não encontrado.");
			}

			if (modeloFormDAO.verificaFormularioEmUso(idModeloForm)) {
				esMensagens.adicionarNovoErro("Este modelo de formulário já está em uso e não pode ser excluído.");
			}

			if (esMensagens.contemErro()) {
				return esMensagens;
			}
			// Deletion goes from the leaves up: options, then questions, then the template itself.
			conexao.beginTransaction();
			try {
				List<ModeloFormPerguntaModel> perguntas = modeloFormDAO
						.listarPerguntasPorIdModeloFormulario(idModeloForm);
				perguntas.stream().forEach(p -> {
					List<ModeloFormPerguntaOpcaoModel> opcoes = modeloFormDAO
							.listarPerguntaOpcoesPorIdModeloFormPergunta(p.getIdModeloFormPergunta());
					opcoes.stream().forEach(o -> modeloFormDAO.excluir(o));
					modeloFormDAO.excluir(p);
				});
				modeloFormDAO.excluir(modelo);
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoExclusao();
			} catch (PersistenceException e) {
				conexao.rollbackTransaction();
				Throwable causa = e.getCause();
				if (!(causa instanceof ConstraintViolationException)) {
					esMensagens.adicionarNovoErro(e);
				} else {
					esMensagens.adicionarNovoErro("Este modelo de formulário já está em uso e não pode ser excluído.");
				}
			} catch (Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}
		return esMensagens;
	}

	/**
	 * Options for the field-type select come straight from the TipoCampo enumeration, with no
	 * database access.
	 */
	public List<OpcaoParaSelect> listarTiposCampo() {
		return TipoCampo.getOpcoes();
	}
	
	/**
	 * Rebuilds the form answered within a process: questions come from the stored answers, each
	 * with its answer text, plus the PDF attachment of the form.
	 */
	public ModeloFormulario buscarFormularioProcesso(UUID idProcesso, UUID idCliente) {
		ModeloFormulario formulario = new ModeloFormulario();
		ModeloFormularioVO modeloFormulario = new ModeloFormularioVO();
		EsMensagens esMensagens = new EsMensagens();
		UsuarioLogado usuarioConexao;
		UUID idClienteModeloForm = null;

		if (idCliente == null) {
			usuarioConexao = sessaoJwt;
			idClienteModeloForm = new ComumControlador().idClienteTabelas(sessaoJwt,
					TabelasCompartilhadas.MODELO_FORMULARIO);
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			idClienteModeloForm = new ComumControlador().idClienteTabelas(idCliente,
					TabelasCompartilhadas.MODELO_FORMULARIO);
		}
		
		try (Conexao conexao = new Conexao(usuarioConexao)) {
			// Parameters are looked up with the client id resolved for the template table; they
			// supply the file directory for the PDF.
			ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteModeloForm);
			ModeloFormularioDAO formularioDao = new ModeloFormularioDAO(conexao);
			List<FormularioRespostaModel> formularioRespostas = formularioDao.listarRespostasFormularioPorIdProcesso(idProcesso);
			// Only the first answer's template is checked; a template that is missing or belongs
			// to another client is reported as not found.
			if (formularioRespostas != null && !formularioRespostas.isEmpty()
					&& (formularioRespostas.get(0).getModeloFormulario() == null
							|| !idClienteModeloForm.equals(formularioRespostas.get(0).getModeloFormulario().getIdCliente()))) {
				esMensagens.adicionarNovoErro("Formulário não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			// No answers for the process also means not found; this runs after the ownership
			// check, which applies only to a non-empty list.
			if (formularioRespostas == null || formularioRespostas.isEmpty()) {
				esMensagens.adicionarNovoErro("Formulário não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			
			// All answers are assumed to share the first answer's template, which becomes the
			// header of the result.
			ModeloFormularioModel modeloForm = formularioRespostas.get(0).getModeloFormulario();
			modeloFormulario = new ModeloFormularioVO(modeloForm);

			// The question list follows the order of the answers, not a fresh read of the
			// template's questions.
			formulario.setPerguntasFormulario(formularioRespostas.stream()
					.map(r -> new PerguntaFormularioVO(r.getModeloFormPergunta(), r.getDescricao()))
					.collect(Collectors.toList()));

			formulario.getPerguntasFormulario().stream().forEach(p -> {
				List<ModeloFormPerguntaOpcaoModel> opcoes = formularioDao
						.listarPerguntaOpcoesPorIdModeloFormPergunta(p.getIdModeloFormPergunta());
				p.setOpcoes(opcoes.stream().map(o -> new OpcaoPerguntaVO(o)).collect(Collectors.toList()));
			});
			
			PdfFormularioVO formPDF = null;
			// The form's attachment is located by process and template id.
			ProcessoAnexoModel anexo = new ProcessoDAO(conexao).buscarAnexoPorIdProcessoEIdModeloFormulario(idProcesso, modeloForm.getIdModeloFormulario());
			// With signatures, only the first one is handed to the PDF view; without them the PDF
			// view is built without a signature.
			if(anexo.getAssinaturas() != null && !anexo.getAssinaturas().isEmpty()) 
			{
				ProcessoAnexoAssinaturaModel assinatura = anexo.getAssinaturas().get(0);
				formPDF = new PdfFormularioVO(anexo, assinatura, parametro.getDiretorioArquivo());
			}
			else 
			{
				formPDF = new PdfFormularioVO(anexo ,null,  parametro.getDiretorioArquivo());
			}
			
			modeloFormulario.setFormularioPDF(formPDF);
		}
		
		formulario.setModeloFormulario(modeloFormulario);
		return formulario;
	}
	
	/**
	 * Same rebuild as buscarFormularioProcesso, but always as the integration user and with the
	 * client given by the caller.
	 */
	public ModeloFormulario buscarFormularioProcessoExterno(UUID idProcesso, UUID idCliente) {
		ModeloFormulario formulario = new ModeloFormulario();
		ModeloFormularioVO modeloFormulario = new ModeloFormularioVO();
		EsMensagens esMensagens = new EsMensagens();
		UsuarioLogado usuarioConexao;

		usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		
		try (Conexao conexao = new Conexao(usuarioConexao)) {
			// Here parameters are resolved for the parameter table, separately from the
			// template-table client id used below.
			ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(
					new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO));
			UUID idClienteModeloForm = new ComumControlador().idClienteTabelas(idCliente,
					TabelasCompartilhadas.MODELO_FORMULARIO);
			ModeloFormularioDAO formularioDao = new ModeloFormularioDAO(conexao);
			List<FormularioRespostaModel> formularioRespostas = formularioDao.listarRespostasFormularioPorIdProcesso(idProcesso);
			// Ownership is compared from the template's side; as above, only the first answer is
			// checked.
			if (formularioRespostas != null && !formularioRespostas.isEmpty()
					&& (formularioRespostas.get(0).getModeloFormulario() == null
							|| !formularioRespostas.get(0).getModeloFormulario().getIdCliente().equals(idClienteModeloForm))) {
				esMensagens.adicionarNovoErro("Formulário não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			if (formularioRespostas == null || formularioRespostas.isEmpty()) {
				esMensagens.adicionarNovoErro("Formulário não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			
			ModeloFormularioModel modeloForm = formularioRespostas.get(0).getModeloFormulario();
			modeloFormulario = new ModeloFormularioVO(modeloForm);

			formulario.setPerguntasFormulario(formularioRespostas.stream()
					.map(r -> new PerguntaFormularioVO(r.getModeloFormPergunta(), r.getDescricao()))
					.collect(Collectors.toList()));

			formulario.getPerguntasFormulario().stream().forEach(p -> {
				List<ModeloFormPerguntaOpcaoModel> opcoes = formularioDao
						.listarPerguntaOpcoesPorIdModeloFormPergunta(p.getIdModeloFormPergunta());
				p.setOpcoes(opcoes.stream().map(o -> new OpcaoPerguntaVO(o)).collect(Collectors.toList()));
			});
			
			PdfFormularioVO formPDF = null;
			ProcessoAnexoModel anexo = new ProcessoDAO(conexao).buscarAnexoPorIdProcessoEIdModeloFormulario(idProcesso, modeloForm.getIdModeloFormulario());
			if(anexo.getAssinaturas() != null && !anexo.getAssinaturas().isEmpty()) 
			{
				ProcessoAnexoAssinaturaModel assinatura = anexo.getAssinaturas().get(0);
				formPDF = new PdfFormularioVO(anexo, assinatura, parametro.getDiretorioArquivo());
			}
			else 
			{
				formPDF = new PdfFormularioVO(anexo ,null,  parametro.getDiretorioArquivo());
			}
			
			modeloFormulario.setFormularioPDF(formPDF);
		}
		
		formulario.setModeloFormulario(modeloFormulario);
		return formulario;
	}
	
	/**
	 * Select options of templates, filtered by client and the ativo flag; the option value is the
	 * template id and its label the title.
	 */
	public List<OpcaoParaSelect> carregarListagemSelect(UUID idCliente, SimNao ativo) {
		List<ModeloFormularioModel> formularios = new ArrayList<ModeloFormularioModel>();
		if (idCliente == null) {
			UUID idClienteFormulario = new ComumControlador().idClienteTabelas(sessaoJwt,
					TabelasCompartilhadas.MODELO_FORMULARIO);
			try (Conexao conexao = new Conexao(sessaoJwt)) {
				formularios = new ModeloFormularioDAO(conexao).listarFormularios(idClienteFormulario, ativo);
			}
		} else {
			UUID idClienteFormulario = new ComumControlador().idClienteTabelas(idCliente,
					TabelasCompartilhadas.MODELO_FORMULARIO);
			UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			try (Conexao conexao = new Conexao(usuarioConexao)) {
				formularios = new ModeloFormularioDAO(conexao).listarFormularios(idClienteFormulario, ativo);
			}
		}
		List<OpcaoParaSelect> retorno = new ArrayList<>();
		// Copies the mapped options into a new ArrayList.
		retorno.addAll(formularios.stream().map(f -> new OpcaoParaSelect(f.getIdModeloFormulario(), f.getTitulo()))
				.collect(Collectors.toList()));
		return retorno;
	}
}
