/*
 * Runs the notice (aviso) screens: listing, creating, editing, toggling and deleting a client's
 * notices, targeting them at users, marking them seen, and pushing unseen notices to connected
 * users over a per-user STOMP topic. The client id and user id come from the JWT session, and
 * every lookup by id is rejected as "not found" when the record's idCliente differs from the
 * session's. Each public method opens its own Conexao in try-with-resources, validates, then
 * writes inside an explicit begin/commit with rollback on any exception. The result goes back as
 * EsMensagens, alone or inside a form object. Pushes go out only after a commit, through
 * enviarAvisoPendente and then enviarAviso.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoDAO;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoModel;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoUsuarioModel;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.ConfigAvisoUsuarioDAO;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.ConfigAvisoUsuarioModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.SimpMessagingTemplate;

public class AvisoControlador {

	Logger LOG = LoggerFactory.getLogger(AvisoControlador.class);

	/**
	 * Source of the client id (scoped to SistemaIds.TRAMITACAO_PROCESSO) and the user id that the
	 * methods below use for ownership checks. It is also passed to every Conexao they open.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;
	private UsuarioLogado usuarioConexao;

	public AvisoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	public AvisoControlador(UsuarioLogado usuarioConexao) {
		this.usuarioConexao = usuarioConexao;
	}

	/**
	 * Resolves the client from the session and delegates to the overload, so both entry points
	 * share the same paging rules.
	 */
	public AvisoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		return carregarTelaListagem(skip, take, orderBy, filter, idCliente);
	}

	/**
	 * Turns the grid's skip/take offsets into a 1-based page number for the DAO, then maps each
	 * AvisoModel to an AvisoVO and copies the DAO's total count so the grid can size its pager.
	 */
	public AvisoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter, UUID idCliente) {
		AvisoFormularioListagem formularioListagem = new AvisoFormularioListagem();
		Integer numeroPaginaAtual = 1;
		if (take == null) {
			take = VariavelSistema.LINHAS_DA_TABELAS;
		}
		if (skip != null && skip > 0) {
			// Integer division puts a skip that is not a multiple of take on the page that
			// contains it. For example, skip 40 with take 20 gives page 3, and skip 30 with take
			// 20 gives 30/20 + 1 = 2.
			numeroPaginaAtual = (skip / take) + 1;
		}
		Pagina<AvisoModel> paginaAvisos;
		// try-with-resources closes the connection before the page is mapped, so the mapping below
		// works only on records already loaded.
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			paginaAvisos = new AvisoDAO(conexao).listarAvisoPaginadoPorIdClienteEPaginaERegistroPorPagina(idCliente, numeroPaginaAtual, take, orderBy, filter);
		}
		formularioListagem.setData(paginaAvisos.getRegistros().stream().map(a -> new AvisoVO(a)).collect(Collectors.toList()));
		formularioListagem.setTotalCount(paginaAvisos.getQuantidadeTotal());
		return formularioListagem;
	}

	/**
	 * Collects errors without stopping at the first one, so a blank content and a foreign or
	 * missing id are both reported together. Callers run it inside their own open connection.
	 */
	private EsMensagens validarAviso(AvisoVO avisoVo, Conexao conexao) {
		EsMensagens esMensagens = new EsMensagens();
		if (avisoVo.getConteudo() == null || avisoVo.getConteudo().isBlank()) {
			esMensagens.adicionarNovoErro("Conteúdo é obrigatório.");
		}
		// Runs only when the VO carries an id. atualizar sets that id from its argument first, so
		// updates always pass through this check.
		if (avisoVo.getIdAviso() != null) {
			UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
			AvisoModel avisoModel = new AvisoDAO(conexao).buscarAvisoPorIdAviso(avisoVo.getIdAviso());
			if (avisoModel == null || !avisoModel.getIdCliente().equals(idCliente)) {
				esMensagens.adicionarNovoErro("Aviso não encontrado.");
			}
		}
		return esMensagens;
	}

	/**
	 * Loads one notice for the edit screen. When the notice is missing or belongs to another
	 * client, the form comes back with an error and no aviso set.
	 */
	public AvisoFormulario buscar(UUID idAviso) {
		AvisoFormulario formulario = new AvisoFormulario();
		EsMensagens esMensagens = new EsMensagens();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		AvisoModel aviso;
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			aviso = avisoDao.buscarAvisoPorIdAviso(idAviso);
			// Verificar se Aviso existe
			if (aviso == null || !aviso.getIdCliente().equals(idCliente)) {
				// Returning from inside the try block still closes the connection.
				esMensagens.adicionarNovoErro("Aviso não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
		}
		AvisoVO avisoVo = new AvisoVO(aviso);
		formulario.setAviso(avisoVo);
		return formulario;
	}

	/**
	 * Finds the notice the DAO associates with the session user and client, plus that user's link
	 * row. The VO is built from both, so it carries per-user data alongside the notice.
	 */
	public AvisoFormulario buscarAvisoPorUsuario() {
		AvisoFormulario formulario = new AvisoFormulario();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		UUID idUsuario = this.sessaoJwt.getIdUsuario();
		AvisoModel aviso;
		AvisoUsuarioModel avisoUsuario;
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			aviso = avisoDao.buscarAvisoModelPorIdUsuarioEIdCliente(idUsuario, idCliente);
			// Verificar se Aviso existe
			if (aviso == null || !aviso.getIdCliente().equals(idCliente)) {
				// No error message is added here, unlike buscar, so "no notice for this user"
				// yields an empty form rather than an error.
				return formulario;
			}
			// Passes null for the seen flag where enviarAvisoPendente passes SimNao.N.
			avisoUsuario = avisoDao.buscarAvisoUsuarioModelPorIdAvisoEIdUsuario(idUsuario, aviso.getIdAviso(), null);
			// Verificar se AvisoUsuario existe
			if (avisoUsuario == null || !avisoUsuario.getIdCliente().equals(idCliente)) {
				return formulario;
			}
		}
		AvisoVO avisoVo = new AvisoVO(aviso, avisoUsuario);
		formulario.setAviso(avisoVo);
		return formulario;
	}

	public Boolean avisoTemUsuario(UUID idAviso) {
		boolean resposta = false;
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			resposta = avisoDao.avisoTemUsuario(idAviso);
		}
		return resposta;
	}

	/**
	 * Same DAO query as avisoTemUsuario, but the result is wrapped as an error message for callers
	 * that respond with EsMensagens.
	 */
	public EsMensagens avisoTemUsuarioMensagem(UUID idAviso) {
		boolean resposta = false;
		EsMensagens esMensagens = new EsMensagens();
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			resposta = avisoDao.avisoTemUsuario(idAviso);
		}
		if (!resposta) {
			esMensagens.adicionarNovoErro("Aviso não está direcionado a usuários.");
		}
		return esMensagens;
	}

	/**
	 * The path id overrides whatever id the form carries, so validation and the reload below both
	 * target the same row.
	 */
	public AvisoFormulario atualizar(UUID idAviso, AvisoFormulario formulario) {
		if (formulario == null) {
			formulario = new AvisoFormulario();
		}
		EsMensagens esMensagens = new EsMensagens();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		AvisoModel aviso = new AvisoModel();
		formulario.getAviso().setIdAviso(idAviso);
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			// Validar
			esMensagens.adicionar(validarAviso(formulario.getAviso(), conexao));
			if (esMensagens.contemErro()) {
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			aviso = avisoDao.buscarAvisoPorIdAviso(idAviso);
			// The stored row is loaded first and then overlaid with the form's fields, so a column
			// the form leaves out can keep its stored value, depending on what
			// popularAvisoModelAtravesDoFormulario copies.
			aviso = formulario.popularAvisoModelAtravesDoFormulario(aviso);
			AvisoModel avisoAtivo = avisoDao.buscarAvisoModelAtivoPorIdCliente(idCliente);
			// Inicia transação
			conexao.beginTransaction();
			// When the saved notice is to be active and differs, by equals, from the client's
			// currently active one, the other is switched off and saved first in the same
			// transaction. A failure therefore undoes both writes.
			try {
				// Ativo
				if (aviso.getAtivo().equals(SimNao.S) && !aviso.equals(avisoAtivo)) {
					// Desativar avisoAtivo se diferente deste aviso
					if (avisoAtivo != null) {
						avisoAtivo.setAtivo(SimNao.N);
						avisoAtivo = avisoDao.gravar(avisoAtivo);
					}
				}
				// Gravar
				aviso = avisoDao.gravar(aviso);
				conexao.commitTransaction();
				// Enviar mensagem de sucesso
				esMensagens.adicionarNovoSucessoAtualizacao();
			} catch (Exception e) {
				// On any exception the transaction is rolled back and the model is not copied
				// back, so the caller sees the error and its own submitted values.
				e.printStackTrace();
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro("Erro inesperado.");
			}
		}
		if (!esMensagens.contemErro()) {
			formulario.setAviso(new AvisoVO(aviso));
		}
		formulario.setEsMensagens(esMensagens);
		return formulario;
	}

	/**
	 * The model is built and tied to the session client before validation. Nothing is written
	 * unless validation passes.
	 */
	public AvisoFormulario cadastrar(AvisoFormulario formulario) {
		if (formulario == null) {
			formulario = new AvisoFormulario();
		}
		EsMensagens esMensagens = new EsMensagens();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		AvisoModel aviso = new AvisoModel();
		aviso = formulario.popularAvisoModelAtravesDoFormulario(aviso);
		aviso.setIdCliente(idCliente);
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			// Validar
			esMensagens.adicionar(validarAviso(formulario.getAviso(), conexao));
			if (esMensagens.contemErro()) {
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			// Inicia transação
			conexao.beginTransaction();
			try {
				// The code is the client's highest existing code plus one (last 7 gives 8), read
				// inside the transaction just before the insert.
				Integer codigo = avisoDao.buscarUltimoCodigoPorIdCliente(idCliente);
				aviso.setCodigo(codigo + 1);
				// Gravar
				aviso = avisoDao.gravar(aviso);
				conexao.commitTransaction();
				// Enviar mensagem de sucesso
				esMensagens.adicionarNovoSucessoInsercao();
			} catch (Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro("Erro inesperado.");
			}
		}
		if (!esMensagens.contemErro()) {
			formulario.setAviso(new AvisoVO(aviso));
		}
		formulario.setEsMensagens(esMensagens);
		return formulario;
	}

	/**
	 * Toggles a notice. Turning it on also switches off the client's currently active notice, and
	 * after the commit every targeted user whose config marks them connected gets the notice
	 * pushed to them.
	 */
	public EsMensagens ativar(UUID idAviso, SimpMessagingTemplate simpMessagingTemplate) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		AvisoModel aviso = new AvisoModel();
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			aviso = avisoDao.buscarAvisoPorIdAviso(idAviso);
			// Verificar se Aviso existe
			if (aviso == null || !aviso.getIdCliente().equals(idCliente)) {
				esMensagens.adicionarNovoErro("Aviso não encontrado.");
				return esMensagens;
			}
			// Inicia transação
			conexao.beginTransaction();
			// A notice is switched off on its own. Switching one on saves the previous active
			// notice as inactive first, so that both writes share this transaction.
			try {
				// Desativar ou ativar
				if (aviso.getAtivo().equals(SimNao.S)) {
					aviso.setAtivo(SimNao.N);
				} else {
					AvisoModel avisoAtivo = avisoDao.buscarAvisoModelAtivoPorIdCliente(idCliente);
					// Desativar avisoAtivo
					if (avisoAtivo != null) {
						avisoAtivo.setAtivo(SimNao.N);
						avisoAtivo = avisoDao.gravar(avisoAtivo);
					}
					aviso.setAtivo(SimNao.S);
				}
				// Gravar
				aviso = avisoDao.gravar(aviso);
				conexao.commitTransaction();
				// Reads the targeted users only after the commit, so the pushes below go out for a
				// state that is already saved.
				List<AvisoUsuarioModel> avisosUsuario = avisoDao.listarAvisoUsuarioPorIdAviso(idAviso);
				for (AvisoUsuarioModel avisoUsuarioModel : avisosUsuario) {
					ConfigAvisoUsuarioModel config = new ConfigAvisoUsuarioDAO(conexao).buscarConfigAvisoPorIdUsuario(avisoUsuarioModel.getIdUsuario());
					// Users with no config row, or marked disconnected, get nothing now.
					// registrarConexaoAvisoUsuario pushes pending notices when they connect.
					if (config != null && config.getConectado()) {
						enviarAvisoPendente(config.getIdUsuario(), simpMessagingTemplate);
					}
				}
				// Enviar mensagem de sucesso
				esMensagens.adicionarNovoSucessoAtualizacao();
			} catch (Exception e) {
				e.printStackTrace();
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro("Erro inesperado.");
			}
		}
		return esMensagens;
	}

	public AvisoUsuarioFormularioListagem carregarTelaListagemAvisoUsuario(Integer skip, Integer take, String orderBy, String filter, UUID idAviso) {
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		return carregarTelaListagemAvisoUsuario(skip, take, orderBy, filter, idAviso, idCliente);
	}

	/**
	 * Applies the same skip/take-to-page conversion as carregarTelaListagem, for the users a
	 * notice targets, filtered by both notice and client.
	 */
	public AvisoUsuarioFormularioListagem carregarTelaListagemAvisoUsuario(Integer skip, Integer take, String orderBy, String filter, UUID idAviso, UUID idCliente) {
		AvisoUsuarioFormularioListagem formularioListagem = new AvisoUsuarioFormularioListagem();
		Integer numeroPaginaAtual = 1;
		if (take == null) {
			take = VariavelSistema.LINHAS_DA_TABELAS;
		}
		if (skip != null && skip > 0) {
			numeroPaginaAtual = (skip / take) + 1;
		}
		Pagina<AvisoUsuarioModel> paginaAvisos;
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			paginaAvisos = new AvisoDAO(conexao).listarAvisoUsuarioPaginadoPorIdAvisoEIdClienteEPaginaERegistroPorPagina(idAviso, idCliente, numeroPaginaAtual, take, orderBy, filter);
		}
		formularioListagem.setData(paginaAvisos.getRegistros().stream().map(au -> new AvisoUsuarioVO(au)).collect(Collectors.toList()));
		formularioListagem.setTotalCount(paginaAvisos.getQuantidadeTotal());
		return formularioListagem;
	}

	/**
	 * Creates link rows between the notice named in the form and the users listed in the form.
	 * Each new row starts unseen, then connected users are notified after the commit.
	 */
	public AvisoFormulario gravarAvisoUsuario(AvisoFormulario formulario, SimpMessagingTemplate simpMessagingTemplate) {
		if (formulario == null) {
			formulario = new AvisoFormulario();
		}
		EsMensagens esMensagens = new EsMensagens();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		AvisoModel aviso = new AvisoModel();
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			aviso = avisoDao.buscarAvisoPorIdAviso(formulario.getAviso().getIdAviso());
			// Verificar se Aviso existe
			if (aviso == null || !aviso.getIdCliente().equals(idCliente)) {
				esMensagens.adicionarNovoErro("Aviso não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			// The list comes only from the form. Only the parent notice's ownership is checked
			// here, before any row is written.
			List<AvisoUsuarioModel> avisosUsuario = formulario.montarListaAvisoUsuarioModelAtravesDoFormulario();
			// Inicia transação
			conexao.beginTransaction();
			try {
				for (AvisoUsuarioModel avisoUsuarioModel : avisosUsuario) {
					avisoUsuarioModel.setAvisoModel(aviso);
					avisoUsuarioModel.setIdCliente(aviso.getIdCliente());
					// Every new link starts as not seen, which is what lets enviarAvisoPendente
					// find it.
					avisoUsuarioModel.setVisto(SimNao.N);
					// Gravar
					avisoUsuarioModel = avisoDao.gravarAvisoUsuario(avisoUsuarioModel);
				}
				conexao.commitTransaction();
				// Reuses the still-open connection for config lookups after the commit. Each
				// enviarAvisoPendente call opens a second connection of its own.
				for (AvisoUsuarioModel avisoUsuarioModel : avisosUsuario) {
					ConfigAvisoUsuarioModel config = new ConfigAvisoUsuarioDAO(conexao).buscarConfigAvisoPorIdUsuario(avisoUsuarioModel.getIdUsuario());
					if (config != null && config.getConectado()) {
						enviarAvisoPendente(config.getIdUsuario(), simpMessagingTemplate);
					}
				}
				// Enviar mensagem de sucesso
				esMensagens.adicionarNovoSucessoInsercao();
			} catch (Exception e) {
				e.printStackTrace();
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro("Erro inesperado.");
			}
		}
		if (!esMensagens.contemErro()) {
			formulario.setAviso(new AvisoVO(aviso));
		}
		formulario.setEsMensagens(esMensagens);
		return formulario;
	}

	/**
	 * Marks one user-notice link as seen after checking that it belongs to the session client. It
	 * returns the updated link in the form.
	 */
	public AvisoUsuarioFormulario visualizarAvisoUsuario(UUID idAvisoUsuario) {
		AvisoUsuarioFormulario formulario = new AvisoUsuarioFormulario();
		EsMensagens esMensagens = new EsMensagens();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		AvisoUsuarioModel avisoUsuario = new AvisoUsuarioModel();
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			avisoUsuario = avisoDao.buscarAvisoUsuarioModelPorIdAvisoUsuario(idAvisoUsuario);
			// Verificar se AvisoUsuario existe
			if (avisoUsuario == null || !avisoUsuario.getIdCliente().equals(idCliente)) {
				esMensagens.adicionarNovoErro("Aviso não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}
			// Inicia transação
			conexao.beginTransaction();
			try {
				// Once seen, the link no longer matches the SimNao.N lookup in
				// enviarAvisoPendente, so it stops being pushed on reconnect.
				avisoUsuario.setVisto(SimNao.S);
				// Gravar
				avisoUsuario = avisoDao.gravarAvisoUsuario(avisoUsuario);
				conexao.commitTransaction();
				// Enviar mensagem de sucesso
				esMensagens.adicionarNovoSucessoAtualizacao();
			} catch (Exception e) {
				e.printStackTrace();
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro("Erro inesperado.");
			}
		}
		if (!esMensagens.contemErro()) {
			formulario.setAvisoUsuario(new AvisoUsuarioVO(avisoUsuario));
		}
		formulario.setEsMensagens(esMensagens);
		return formulario;
	}

	/**
	 * Removes the user links listed in the form from one notice, all or nothing. Each link is
	 * reloaded by id and must belong to the same client and notice as the parent.
	 */
	public EsMensagens excluirAvisoUsuario(AvisoFormulario formulario) {
		if (formulario == null) {
			formulario = new AvisoFormulario();
		}
		EsMensagens esMensagens = new EsMensagens();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		AvisoModel aviso = new AvisoModel();
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			aviso = avisoDao.buscarAvisoPorIdAviso(formulario.getAviso().getIdAviso());
			// Verificar se Aviso existe
			if (aviso == null || !aviso.getIdCliente().equals(idCliente)) {
				esMensagens.adicionarNovoErro("Aviso não encontrado.");
				formulario.setEsMensagens(esMensagens);
				return esMensagens;
			}
			List<AvisoUsuarioModel> avisosUsuario = formulario.montarListaAvisoUsuarioModelAtravesDoFormulario();
			// Inicia transação
			conexao.beginTransaction();
			try {
				for (AvisoUsuarioModel avisoUsuarioModel : avisosUsuario) {
					// The reload replaces the form's model, so the ownership checks below use
					// stored values, not submitted ones.
					avisoUsuarioModel = avisoDao.buscarAvisoUsuarioModelPorIdAvisoUsuario(avisoUsuarioModel.getIdAvisoUsuario());
					// Excluir
					if (avisoUsuarioModel != null && avisoUsuarioModel.getIdCliente().equals(aviso.getIdCliente()) && avisoUsuarioModel.getAvisoModel().getIdAviso().equals(aviso.getIdAviso())) {
						conexao.excluir(avisoUsuarioModel);
					} else {
						// A single missing or foreign link rolls back every deletion already done
						// in this loop and returns at once.
						conexao.rollbackTransaction();
						esMensagens.adicionarNovoErro("Aviso(s) não direcionado(s) para usuário(s).");
						return esMensagens;
					}
				}
				conexao.commitTransaction();
				// Enviar mensagem de sucesso
				esMensagens.adicionarNovoSucessoExclusao();
				return esMensagens;
			} catch (Exception e) {
				e.printStackTrace();
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro("Erro inesperado.");
				return esMensagens;
			}
		}
	}

	/**
	 * Deletes a notice and all of its user links in one transaction, after the usual client
	 * ownership check.
	 */
	public EsMensagens excluir(UUID idAviso) {
		EsMensagens esMensagens = new EsMensagens();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			AvisoModel aviso = avisoDao.buscarAvisoPorIdAviso(idAviso);
			// Verificar se Aviso existe
			if (aviso == null || !aviso.getIdCliente().equals(idCliente)) {
				esMensagens.adicionarNovoErro("Aviso não encontrado.");
				return esMensagens;
			}
			List<AvisoUsuarioModel> avisosUsuario = avisoDao.listarAvisoUsuarioPorIdAviso(idAviso);
			// Inicia transação
			conexao.beginTransaction();
			try {
				// Excluir AvisoUsuario
				for (AvisoUsuarioModel avisoUsuarioModel : avisosUsuario) {
					// Links are deleted before the notice, matching the notice reference each
					// AvisoUsuarioModel holds.
					conexao.excluir(avisoUsuarioModel);
				}
				// Excluir Aviso
				conexao.excluir(aviso);
				conexao.commitTransaction();
				// Enviar mensagem de sucesso
				esMensagens.adicionarNovoSucessoExclusao();
			} catch (Exception e) {
				conexao.rollbackTransaction();
				// Unlike the other methods, this one passes the exception itself to the messages
				// instead of the generic "Erro inesperado.".
				esMensagens.adicionarNovoErro(e);
			}
		}
		return esMensagens;
	}

	/**
	 * Records whether the session user is connected, creating the config row on first use. On
	 * connect, it pushes that user's pending unseen notice.
	 */
	public void registrarConexaoAvisoUsuario(Boolean conectado, SimpMessagingTemplate simpMessagingTemplate) {
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			// Inicia transação
			conexao.beginTransaction();
			try {
				ConfigAvisoUsuarioModel config = new ConfigAvisoUsuarioDAO(conexao).buscarConfigAvisoPorIdUsuario(this.sessaoJwt.getIdUsuario());
				if (config == null) {
					config = new ConfigAvisoUsuarioModel();
					config.setIdUsuario(this.sessaoJwt.getIdUsuario());
				}
				// The same row is updated on every connect or disconnect, so it holds only the
				// latest state.
				config.setConectado(conectado);
				config = new ConfigAvisoUsuarioDAO(conexao).gravar(config);
				conexao.commitTransaction();
				if (conectado) {
					enviarAvisoPendente(config.getIdUsuario(), simpMessagingTemplate);
				}
			} catch (Exception e) {
				// Errors are logged and rolled back but not reported, since the method returns
				// nothing.
				e.printStackTrace();
				conexao.rollbackTransaction();
			}
		}
	}

	/**
	 * Sends a notice only when the user has one for the session client and the user's link to it
	 * is still unseen. Otherwise it does nothing.
	 */
	public void enviarAvisoPendente(UUID idUsuario, SimpMessagingTemplate simpMessagingTemplate) {
		AvisoFormulario formulario = new AvisoFormulario();
		UUID idCliente = this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			AvisoDAO avisoDao = new AvisoDAO(conexao);
			AvisoModel aviso = avisoDao.buscarAvisoModelPorIdUsuarioEIdCliente(idUsuario, idCliente);
			if (aviso != null) {
				AvisoUsuarioModel avisoUsuario = avisoDao.buscarAvisoUsuarioModelPorIdAvisoEIdUsuario(idUsuario, aviso.getIdAviso(), SimNao.N);
				if (avisoUsuario != null) {
					AvisoVO avisoVo = new AvisoVO(aviso, avisoUsuario);
					// Pushed notices are marked with visualizacaoExtra false.
					avisoVo.setVisualizacaoExtra(false);
					formulario.setAviso(avisoVo);
					enviarAviso(idUsuario, formulario, simpMessagingTemplate);
				}
			}
		}
	}

	/**
	 * Pushes the whole form to one user's topic through Spring's messaging template, which
	 * converts the payload with its configured message converter.
	 */
	public void enviarAviso(UUID idUsuario, AvisoFormulario formulario, SimpMessagingTemplate simpMessagingTemplate) {
		LOG.info("Enviando aviso '{}' para '{}'", formulario, idUsuario);
		// Each user listens on a destination that ends in their own id, so only that user's
		// subscribers receive the message.
		simpMessagingTemplate.convertAndSend("/topic/messages/" + idUsuario, formulario);
	}
}
