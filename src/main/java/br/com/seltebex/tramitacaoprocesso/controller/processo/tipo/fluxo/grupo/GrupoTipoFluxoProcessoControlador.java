/*
 * Manages groups of process flow types for the session's client: paged listing, create, read,
 * update, show/hide toggle, delete, and two listings that pair groups with the flow types linked
 * to them. Each public method opens its own Conexao from the stored session. It resolves the
 * client id for the shared flow-type table, and for the parameter table when an icon directory is
 * needed, then checks that a loaded group belongs to that client. Writes run between
 * beginTransaction and commitTransaction, with a rollback on any exception, and the outcome is
 * collected in an EsMensagens. Links between a group and its flow types are separate
 * TipoFluxoGrupo rows, which are written, replaced or checked alongside the group itself.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.IconeVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoListagemVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.GravaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.TipoFluxoGrupoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.TipoFluxoGrupoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.utils.ordenacao.Ordenador;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Keeps no database state between calls; every method creates and closes its own connection, so
 * one instance can serve several calls in sequence.
 */
public class GrupoTipoFluxoProcessoControlador {

	/**
	 * Used to open every Conexao and to resolve, through ComumControlador, which client id applies
	 * to each shared table.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;
	public GrupoTipoFluxoProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Converts the grid's offset-based paging into the 1-based page number the DAO expects: skip
	 * 40 with take 20 gives 40/20+1 = 3, and skip 30 with take 20 gives page 2 because of integer
	 * division. filter must not be null, since replaceAll is called on it.
	 */
	public GrupoTipoFluxoProcessoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
		var formulario = new GrupoTipoFluxoProcessoFormularioListagem();
		Integer numeroPaginaAtual = 1;
	    if (take == null) {
	        take = VariavelSistema.LINHAS_DA_TABELAS;
		}
	    // A null or zero skip leaves the request on page 1.
	    if (skip != null && skip > 0) {
	        numeroPaginaAtual = skip / take + 1;
	    }

	    // Every occurrence of codigo and nome in the filter text gets the grupoTipo. prefix before
	    // the text reaches the DAO query; replaceAll treats the first argument as a regular
	    // expression.
	    filter = filter.replaceAll("codigo", "grupoTipo.codigo");
	    filter = filter.replaceAll("nome", "grupoTipo.nome");

	    // The flow-type table may be shared between clients, so the owning client id comes from
	    // the shared-table lookup rather than straight from the session.
	    var idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
	    Pagina<GrupoTipoFluxoProcessoModel> paginaGruposTipoFluxoProcesso;

	    // The connection is closed when this block ends, so the mapping below works only on
	    // records that were already loaded into the page.
	    try (Conexao conexao = new Conexao(sessaoJwt)) {
	    	paginaGruposTipoFluxoProcesso = (new GrupoTipoFluxoProcessoDAO(conexao))
					.listarGrupoTipoFluxoProcessoPaginadoPorIdClienteEPaginaERegistroPorPagina(
							idClienteTipoFluxoProcesso
							, numeroPaginaAtual
							, take
							, orderBy
							, filter);
		}

	    // Each model becomes a listing VO, and the page's total count is returned alongside so the
	    // grid can size its pager.
	    formulario.setData(paginaGruposTipoFluxoProcesso.getRegistros().stream().map(tipo -> new GrupoTipoFluxoProcessoListagemVO(tipo)).collect(Collectors.toList()));
	    formulario.setTotalCount(paginaGruposTipoFluxoProcesso.getQuantidadeTotal());

	    return formulario;
	}

	/**
	 * Validates the submitted group, optionally stores its icon file, then in one transaction
	 * assigns the next code, saves the group and saves one link row per selected flow type.
	 * Validation or icon-directory errors return before anything is written.
	 */
	public GrupoTipoFluxoProcessoFormulario cadastrar(GrupoTipoFluxoProcessoFormulario formulario) {
		if (formulario == null) {
			formulario = new GrupoTipoFluxoProcessoFormulario();
		}

		var esMensagens = new EsMensagens();

		var idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
		// The parameter table can resolve to a different client id than the flow-type table; it is
		// needed here only for the icon directory.
		var idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);


		var grupoTipoFluxoProcesso = new GrupoTipoFluxoProcessoModel();
		grupoTipoFluxoProcesso = formulario.getGrupoTipoFluxoProcesso().popularGrupoTipoFluxoProcessoModelAtravesDoFormulario(grupoTipoFluxoProcesso);
		// Set after populating from the form, so the owner always comes from the session and never
		// from submitted data.
		grupoTipoFluxoProcesso.setIdCliente(idClienteTipoFluxoProcesso);
		try (Conexao conexao = new Conexao(sessaoJwt))
		{

			// Validation reads the VO, not the model, and needs the open connection for its
			// duplicate-name query.
			esMensagens.adicionar(validarGrupoTipoFluxoProcesso(formulario.getGrupoTipoFluxoProcesso(), conexao));

			if (esMensagens.contemErro()) {
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			var grupoTipoFluxoProcessoDao = new GrupoTipoFluxoProcessoDAO(conexao);
			var parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
			var tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

			// An icon object with null content is ignored, and no file is written in that case.
			// Content without a configured file directory stops the request before any database
			// write.
			if (formulario.getIcone() != null) {
				if (formulario.getIcone().getIcone() != null
						&& (parametro == null || parametro.getDiretorioArquivo() == null)) {
					esMensagens.adicionarNovoErro("Diretório de arquivos não cadastrado em parâmetros."); //$NON-NLS-1$
					formulario.setEsMensagens(esMensagens);
					return formulario;
				}

				if (formulario.getIcone().getIcone() != null) {
					// The text before the first comma of the icon content is kept as the mime
					// value.
					grupoTipoFluxoProcesso.setMime(formulario.getIcone().getIcone().split(",")[0]);
					// The extension is the last four characters of the file name: "logo.png" gives
					// ".png", while "foto.jpeg" gives "jpeg". A name shorter than four characters
					// throws here, outside the transaction's try block.
					var extensao = formulario.getIcone().getNome().substring(formulario.getIcone().getNome().length() - 4, formulario.getIcone().getNome().length());
					grupoTipoFluxoProcesso.setNomeArqLocal(new GravaArquivo().gravarArquivo(formulario.getIcone().getIcone(), extensao, parametro.getDiretorioArquivo()));
				}
			}

			// The code is read inside the transaction as last code + 1, so a client whose last
			// group has code 7 gets 8. The saved object returned by gravar supplies the id that
			// the link rows point to.
			try {
				conexao.beginTransaction();
				var codigo = grupoTipoFluxoProcessoDao.buscarUltimoCodigoPorIdCliente(idClienteTipoFluxoProcesso);
				grupoTipoFluxoProcesso.setCodigo(codigo.intValue() + 1);
				var grupoTipoFluxoProcessoFinal = grupoTipoFluxoProcessoDao.gravar(grupoTipoFluxoProcesso);
				// Each selected flow type becomes a TipoFluxoGrupoModel carrying the client id and
				// the new group's id.
				var tiposFluxosGrupos = formulario.getTiposFluxosProcesso().stream()
						.map(tipoGrupo -> tipoGrupo.popularTipoFluxoGrupoModelAtravesDoFormulario(new TipoFluxoGrupoModel(), idClienteTipoFluxoProcesso, grupoTipoFluxoProcessoFinal.getIdGrupoTipoFluxoProcesso()))
						.collect(Collectors.toList());

				tiposFluxosGrupos.stream().forEach(tipoFluxoGrupo -> tipoFluxoGrupoDao.gravar(tipoFluxoGrupo));
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoInsercao();
			}
			catch(Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}

		}

		// The returned VO is built from the locally populated model, not from the object returned
		// by gravar.
		formulario.setGrupoTipoFluxoProcesso(new GrupoTipoFluxoProcessoVO(grupoTipoFluxoProcesso));
		formulario.setEsMensagens(esMensagens);

		return formulario;
	}

	/**
	 * Collects every error instead of stopping at the first one. The duplicate-name check excludes
	 * the group's own id, so an update does not clash with itself; on insert the id is passed as
	 * it is, possibly null.
	 */
	private EsMensagens validarGrupoTipoFluxoProcesso(GrupoTipoFluxoProcessoVO grupoTipoFluxoProcesso, Conexao conexao) {
		var esMensagens = new EsMensagens();

		if (grupoTipoFluxoProcesso.getNome() == null || grupoTipoFluxoProcesso.getNome().isBlank()) {
			esMensagens.adicionarNovoErro("Nome é obrigatório.");
		}

		if (grupoTipoFluxoProcesso.getMostrarGrupo() == null ) {
			esMensagens.adicionarNovoErro("Mostrar grupo é obrigatório.");
		}

		var idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

		// A blank but non-null name still goes through the duplicate query; only a null name skips
		// it.
		if (grupoTipoFluxoProcesso.getNome() != null) {
			// The name is sent upper-cased and trimmed, so " Financeiro " is queried as
			// "FINANCEIRO".
			var nome = grupoTipoFluxoProcesso.getNome().toUpperCase().trim();
			var total = (new GrupoTipoFluxoProcessoDAO(conexao))
					.buscarTotalGrupoTipoFluxoProcessoPorIdClienteENomeEDiferenteDoIdGrupo(idClienteTipoFluxoProcesso, nome, grupoTipoFluxoProcesso.getId());

			if (total > 0) {
				esMensagens.adicionarNovoErro("Nome de grupo já existe!");
			}
		}
		return esMensagens;
	}


	/**
	 * Loads one group for editing together with its icon and its linked flow types. Each flow type
	 * carries the number of groups that use its code.
	 */
	public GrupoTipoFluxoProcessoFormulario buscar(UUID idGrupoTipoFluxoProcesso) {
		var idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
		var idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

		var formulario = new GrupoTipoFluxoProcessoFormulario();
		var esMensagens = new EsMensagens();


		try (Conexao conexao = new Conexao(sessaoJwt))
		{
			var grupoTipoFluxoProcesso = new GrupoTipoFluxoProcessoDAO(conexao)
					.buscarGrupoTipoFluxoProcessoPorIdGrupo(idGrupoTipoFluxoProcesso);
			var parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
			var tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

			// A group owned by another client gets the same not-found message as a missing one.
			if (grupoTipoFluxoProcesso == null || !grupoTipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso))
			{
				esMensagens.adicionarNovoErro("Grupo de tipo e fluxo do processo não encontrado."); //$NON-NLS-1$
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			formulario.setGrupoTipoFluxoProcesso(new GrupoTipoFluxoProcessoVO(grupoTipoFluxoProcesso));
			var iconeVo = new IconeVO(grupoTipoFluxoProcesso, parametro != null ? parametro.getDiretorioArquivo() : null);
			// The icon is attached only when IconeVO produced content for it; otherwise the form's
			// icon stays null.
			formulario.setIcone(iconeVo.getIcone() != null ? iconeVo : null);

			var tiposFluxosProcesso = tipoFluxoGrupoDao.listarTipoFluxoProcessoModelPorIdClienteEIdGrupoTipoFluxoProcesso(idClienteTipoFluxoProcesso, idGrupoTipoFluxoProcesso);
			// Collecting into a Set merges entries that the VO's equality treats as the same, and
			// the list built from it follows the Set's iteration order rather than the DAO's
			// order.
			Set<TipoFluxoProcessoVO> tiposFluxosProcessoVo = tiposFluxosProcesso.stream().map(TipoFluxoProcessoVO::new).collect(Collectors.toSet());

			for(TipoFluxoProcessoVO tipoFluxoProcessoVo: tiposFluxosProcessoVo) {
				// One count query runs per linked flow type.
				var total = tipoFluxoGrupoDao.buscarTotalGrupoTipoFluxoProcessoPorIdClienteECodigoTipoFluxoProcesso(idClienteTipoFluxoProcesso, tipoFluxoProcessoVo.getCodigo());
				tipoFluxoProcessoVo.setTotalGrupo(total.intValue());
			}

			formulario.setTiposFluxosProcesso(tiposFluxosProcessoVo.stream().collect(Collectors.toList()));
		}


		return formulario;
	}

	/**
	 * Replaces a group's data and links. The steps run in this order: ownership check, validation,
	 * populate the model, handle the icon, build the link rows, then a single transaction that
	 * deletes the old links, inserts the new ones and saves the group. The group's code is never
	 * changed here.
	 */
	public EsMensagens atualizar(UUID idGrupoTipoFluxoProcesso, GrupoTipoFluxoProcessoFormulario formulario) {
		if (formulario == null) {
			formulario = new GrupoTipoFluxoProcessoFormulario();
		}

		var idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
		var idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

		var esMensagens = new EsMensagens();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			final var grupoTipoFluxoProcessoDao = new GrupoTipoFluxoProcessoDAO(conexao);
			final var parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
			final var tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

			var grupoTipoFluxoProcesso = grupoTipoFluxoProcessoDao.buscarGrupoTipoFluxoProcessoPorIdGrupo(idGrupoTipoFluxoProcesso);

			if (grupoTipoFluxoProcesso == null || !grupoTipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)) {
				return esMensagens.adicionarNovoErro("Grupo de tipo e fluxo do processo não encontrado."); //$NON-NLS-1$
			}

			esMensagens.adicionar(validarGrupoTipoFluxoProcesso(formulario.getGrupoTipoFluxoProcesso(), conexao));

			if (esMensagens.contemErro()) {
				return esMensagens;
			}

			// The existing model is overwritten from the form, so fields the form does not
			// populate keep their stored values.
			grupoTipoFluxoProcesso = formulario.getGrupoTipoFluxoProcesso().popularGrupoTipoFluxoProcessoModelAtravesDoFormulario(grupoTipoFluxoProcesso);

			// A null icon object clears the stored mime and file name, which removes the icon. An
			// icon object with null content keeps the current file.
			if (formulario.getIcone() != null) {
				if (formulario.getIcone().getIcone() != null
						&& (parametro == null || parametro.getDiretorioArquivo() == null)) {
					esMensagens.adicionarNovoErro("Diretório de arquivos não cadastrado em parâmetros."); //$NON-NLS-1$
					return esMensagens;
				}

				if (formulario.getIcone().getIcone() != null) {
					grupoTipoFluxoProcesso.setMime(formulario.getIcone().getIcone().split(",")[0]);
					var extensao = formulario.getIcone().getNome().substring(formulario.getIcone().getNome().length() - 4, formulario.getIcone().getNome().length());
					grupoTipoFluxoProcesso.setNomeArqLocal(new GravaArquivo().gravarArquivo(formulario.getIcone().getIcone(), extensao, parametro.getDiretorioArquivo()));
				}
			} else {
				grupoTipoFluxoProcesso.setMime(null);
				grupoTipoFluxoProcesso.setNomeArqLocal(null);
			}

			// Links are built from the path id, not from any id inside the submitted VO.
			final var tiposFluxosGrupos = formulario.getTiposFluxosProcesso().stream()
					.map(tipoGrupo -> tipoGrupo.popularTipoFluxoGrupoModelAtravesDoFormulario(new TipoFluxoGrupoModel(), idClienteTipoFluxoProcesso, idGrupoTipoFluxoProcesso))
					.collect(Collectors.toList());

			try {
				conexao.beginTransaction();
				// Deleting every link before re-inserting means a flow type left out of the
				// submitted list is unlinked. An empty list leaves the group with no links at all.
				tipoFluxoGrupoDao.excluirTipoFluxoGrupoPorIdClienteEIdGrupoTipoFluxoProcesso(idClienteTipoFluxoProcesso, idGrupoTipoFluxoProcesso);
				tiposFluxosGrupos.stream().forEach(tipoFluxoGrupo -> tipoFluxoGrupoDao.gravar(tipoFluxoGrupo));
				grupoTipoFluxoProcessoDao.gravar(grupoTipoFluxoProcesso);
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoAtualizacao();
			}
			catch(Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}

		return esMensagens;
	}

	/**
	 * Flips mostrarGrupo: S becomes N, and any other value becomes S. A null stored value throws
	 * before the transaction starts.
	 */
	public EsMensagens mostrarOcultarGrupo(UUID idGrupoTipoFluxoProcesso) {
		var idCliente = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
		var esMensagens = new EsMensagens();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			final var grupoTipoFluxoProcessoDao = new GrupoTipoFluxoProcessoDAO(conexao);

			final var grupoTipoFluxoProcesso = grupoTipoFluxoProcessoDao.buscarGrupoTipoFluxoProcessoPorIdGrupo(idGrupoTipoFluxoProcesso);

			if (grupoTipoFluxoProcesso == null || !grupoTipoFluxoProcesso.getIdCliente().equals(idCliente)) {
				return esMensagens.adicionarNovoErro("Grupo de tipo e fluxo do processo não encontrado."); //$NON-NLS-1$
			}

			grupoTipoFluxoProcesso.setMostrarGrupo(grupoTipoFluxoProcesso.getMostrarGrupo().equals(SimNao.S) ? SimNao.N : SimNao.S);

			try {
				conexao.beginTransaction();
				grupoTipoFluxoProcessoDao.gravar(grupoTipoFluxoProcesso);
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoAtualizacao();
			}
			catch(Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}

		return esMensagens;
	}

	/**
	 * Deletes a group only when no link rows point to it, which returns the "being used" error
	 * otherwise. Links can be cleared first by calling atualizar with an empty flow-type list.
	 */
	public EsMensagens excluir(UUID idGrupoTipoFluxoProcesso) {
		final var idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
		final var esMensagens = new EsMensagens();


		try (Conexao conexao = new Conexao(sessaoJwt)) {
			final var grupoTipoFluxoProcessoDao = new GrupoTipoFluxoProcessoDAO(conexao);
			final var tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

			final var grupoTipoFluxoProcesso = grupoTipoFluxoProcessoDao.buscarGrupoTipoFluxoProcessoPorIdGrupo(idGrupoTipoFluxoProcesso);

			if (grupoTipoFluxoProcesso == null || !grupoTipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)) {
				return esMensagens.adicionarNovoErro("Grupo de tipo e fluxo do processo não encontrado."); //$NON-NLS-1$
			}

			var tiposFluxosGrupos = tipoFluxoGrupoDao.listarTipoFluxoGrupoPorIdClienteEIdGrupoTipoFluxoProcesso(idClienteTipoFluxoProcesso, idGrupoTipoFluxoProcesso);

			// A null result from the link query is treated the same as an empty one.
			if (tiposFluxosGrupos != null && tiposFluxosGrupos.size() > 0) {
				esMensagens.adicionarNovoErro("Grupo de tipo e fluxo do processo está sendo utilizado."); //$NON-NLS-1$
				return esMensagens;
			}

			try {
				conexao.beginTransaction();
				grupoTipoFluxoProcessoDao.apagar(grupoTipoFluxoProcesso);
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoExclusao();
			}
			catch(Exception e) {
				conexao.rollbackTransaction();
				esMensagens.adicionarNovoErro(e);
			}
		}

		return esMensagens;
	}

	public TipoFluxoProcessoFormularioListagem listarTiposFluxos(String sort, String filter) {
		final var idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

		// Reuses the flow-type listing with skip 0 and take 1000, so only the first page of up to
		// 1000 flow types gets its groups attached. That listing opens its own connection,
		// separate from the one below.
		final var formulario = new TipoFluxoProcessoControlador(sessaoJwt).carregarTelaListagem(0, 1000, sort, filter);

		try (Conexao conexao = new Conexao(sessaoJwt))
		{
			final var tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

			for(TipoFluxoProcessoListagemVO data: formulario.getData())
			{
				// Passes null where listarGrupoPorPesquisaTipoFluxo passes SimNao.S for the last
				// argument.
				final var gruposTipoFluxoProcesso = tipoFluxoGrupoDao.listarGrupoTipoFluxoModelPorIdClienteECodigoTipoFluxoProcesso(idClienteTipoFluxoProcesso, data.getCodigo(), null);
				final Set<GrupoTipoFluxoProcessoVO> gruposTipoFluxoProcessoVo = gruposTipoFluxoProcesso.stream().map(GrupoTipoFluxoProcessoVO::new).collect(Collectors.toSet());
				data.setGruposTiposFluxos(gruposTipoFluxoProcessoVo.stream().collect(Collectors.toList()));
			}
		}

		return formulario;
	}

	/**
	 * Uses the idCliente argument directly for groups, links and parameters instead of resolving
	 * it from the session. Returns active groups, each with its active external flow types sorted
	 * by tipoProcesso, and the groups sorted by name.
	 */
	public List<GrupoTipoFluxoProcessoFormulario> listarGrupos(UUID idCliente) {
		List<GrupoTipoFluxoProcessoFormulario> formulario = new ArrayList<>();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			final var parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idCliente);
			var gruposTipoFluxoProcesso = new GrupoTipoFluxoProcessoDAO(conexao).listarGrupoTipoFluxoProcessoAtivoPorIdCliente(idCliente);
			var tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

			for( var grupoTipoFluxoProcesso: gruposTipoFluxoProcesso){
				GrupoTipoFluxoProcessoFormulario form = new GrupoTipoFluxoProcessoFormulario();

				form.setGrupoTipoFluxoProcesso(new GrupoTipoFluxoProcessoVO(grupoTipoFluxoProcesso));
				var iconeVo = new IconeVO(grupoTipoFluxoProcesso, parametro != null ? parametro.getDiretorioArquivo() : null);
				form.setIcone(iconeVo.getIcone() != null ? iconeVo : null);

				var tiposFluxosProcesso = tipoFluxoGrupoDao.listarTipoFluxoProcessoModelAtivoEExternoPorIdClienteEIdGrupoTipoFluxoProcesso(idCliente, grupoTipoFluxoProcesso.getIdGrupoTipoFluxoProcesso());
				Set<TipoFluxoProcessoVO> tiposFluxosProcessoVo = tiposFluxosProcesso.stream().map(TipoFluxoProcessoVO::new).collect(Collectors.toSet());
				form.setTiposFluxosProcesso(Ordenador.ordenarAsc(tiposFluxosProcessoVo.stream().collect(Collectors.toList()), "tipoProcesso"));

				// A group with no qualifying flow types is left out of the result.
				if (tiposFluxosProcessoVo.size() > 0)
					formulario.add(form);
			}
		}
		return Ordenador.ordenarAsc(formulario, "grupoTipoFluxoProcesso.nome");
	}

	/**
	 * Works from flow types toward groups. It finds the active external flow types matching the
	 * search, then builds one form per group, each holding every matched flow type linked to it.
	 * For example, flow A in groups G1 and G2 and flow B in G2 and G3 give G1[A], G2[A,B] and
	 * G3[B].
	 */
	public List<GrupoTipoFluxoProcessoFormulario> listarGrupoPorPesquisaTipoFluxo(UUID idCliente, String pesquisa) {
		List<GrupoTipoFluxoProcessoFormulario> formulario = new ArrayList<>();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			final var parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idCliente);
			var tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);
			var tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
			var tiposFluxosProcesso = tipoFluxoProcessoDao.listarTipoFluxoProcessoModelAtivoEExternoProIdClienteEPesquisa(idCliente, pesquisa);

			if (tiposFluxosProcesso != null && tiposFluxosProcesso.size() > 0) {
				for(var tipoFluxoProcesso: tiposFluxosProcesso){
					var gruposTipoFluxoProcesso = tipoFluxoGrupoDao.listarGrupoTipoFluxoModelPorIdClienteECodigoTipoFluxoProcesso(idCliente, tipoFluxoProcesso.getCodigo(), SimNao.S);
					// The list stays empty while earlier flow types had no groups, so the first
					// flow type that has any groups takes this branch.
					if (formulario.size() == 0)
					{
						for(var grupoTipoFluxoProcesso: gruposTipoFluxoProcesso){
							GrupoTipoFluxoProcessoFormulario form = new GrupoTipoFluxoProcessoFormulario();
							form.setGrupoTipoFluxoProcesso(new GrupoTipoFluxoProcessoVO(grupoTipoFluxoProcesso));
							var iconeVo = new IconeVO(grupoTipoFluxoProcesso, parametro != null ? parametro.getDiretorioArquivo() : null);
							form.setIcone(iconeVo.getIcone() != null ? iconeVo : null);
							form.setTiposFluxosProcesso(Arrays.asList(new TipoFluxoProcessoVO(tipoFluxoProcesso)));
							formulario.add(form);
						}
					}
					else
					{
						for(var grupoTipoFluxoProcesso: gruposTipoFluxoProcesso){
							for(var formularioPrincipal: formulario){
								if (formularioPrincipal.getGrupoTipoFluxoProcesso() != null
										&& formularioPrincipal.getGrupoTipoFluxoProcesso().getId() != null
										&& grupoTipoFluxoProcesso.getIdGrupoTipoFluxoProcesso().equals(formularioPrincipal.getGrupoTipoFluxoProcesso().getId()))
								{
									// Arrays.asList lists cannot grow, so the current list is
									// copied into a LinkedList before the flow type is appended.
									var tiposFluxosProcessoVo = new LinkedList<>(formularioPrincipal.getTiposFluxosProcesso());
									tiposFluxosProcessoVo.add(new TipoFluxoProcessoVO(tipoFluxoProcesso));
									formularioPrincipal.setTiposFluxosProcesso(tiposFluxosProcessoVo);

								}
							}
							// This check runs after the append loop, so a group that was just
							// extended is found here and is not added a second time.
							var naoExiste = formulario.stream().allMatch(form -> !form.getGrupoTipoFluxoProcesso().getId().equals(grupoTipoFluxoProcesso.getIdGrupoTipoFluxoProcesso()));
							if(naoExiste){
								GrupoTipoFluxoProcessoFormulario form = new GrupoTipoFluxoProcessoFormulario();
								form.setGrupoTipoFluxoProcesso(new GrupoTipoFluxoProcessoVO(grupoTipoFluxoProcesso));
								var iconeVo = new IconeVO(grupoTipoFluxoProcesso, parametro != null ? parametro.getDiretorioArquivo() : null);
								form.setIcone(iconeVo.getIcone() != null ? iconeVo : null);
								form.setTiposFluxosProcesso(Arrays.asList(new TipoFluxoProcessoVO(tipoFluxoProcesso)));
								formulario.add(form);
							}
						}
					}
				}

				// Each group's flow types are sorted by tipoProcesso, and the groups themselves
				// are sorted by name on return.
				for(var formularioPrincipal: formulario){
					formularioPrincipal.setTiposFluxosProcesso(Ordenador.ordenarAsc(formularioPrincipal.getTiposFluxosProcesso(), "tipoProcesso"));
				}
			}
		}

		return Ordenador.ordenarAsc(formulario, "grupoTipoFluxoProcesso.nome");
	}
}
