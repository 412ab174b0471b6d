/*
 * Serves person records to the routing screens and to integrations by pairing two stores: a
 * PessoaScpModel read over a connection opened with the true flag, and a local PessoaModel row
 * scoped by the client id that ComumControlador resolves for the shared PESSOA table. Most reads
 * fetch one side first, look up the other by the person code, and wrap the pair in a VO, a listing
 * row or a select option. Writes either run in a transaction on the connection or, when the
 * accounting web integration is on, are handed to PessoaContabilidadeWebControlador. The injected
 * session is the only shared state; it picks the client and the connection user unless a client id
 * is passed in, in which case the fixed integration user connects.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.PessoaContabilidadeWebControlador;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroScpControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.VerificaIntegracaoContabilidadeWeb;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.servidor.ServidorDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.configuracao.TpSgdbType;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.utils.ordenacao.Ordenador;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jfree.util.Log;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service; it holds only the session given to the constructor, and as a
 * PessoaDigitoCalculador it supplies getDigit, the check digit given to newly numbered persons.
 */
@Service
public class PessoaControlador implements PessoaDigitoCalculador {

	/**
	 * Session of the caller; it supplies the client used to scope local tables, the CPF used when
	 * a lookup gets no CPF, and the connection user in methods called without a client id.
	 */
	private final TramitacaoProcessoSessaoJwt sessaoJwt;

	public PessoaControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Builds one page of the person listing, limited to persons allowed to route. Codes come from
	 * the local table, the page is queried on the other store with those codes, and each row of
	 * the page is then paired with its local record. Example: skip 40 with take 20 gives page 3,
	 * and a null or zero skip stays on page 1.
	 */
	public PessoaFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
		PessoaFormularioListagem formulario = new PessoaFormularioListagem();
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

		// Número da página atual
		Integer numeroPaginaAtual = 1;
		// Seta o número de itens que será exibido por página
		take = (take == null ? VariavelSistema.LINHAS_DA_TABELAS : take);
		// Integer division turns the offset into a 1-based page and rounds down, so skip 30 with
		// take 20 gives page 2.
		if (skip != null && 0 < skip)
			numeroPaginaAtual = skip / take + 1;

		List<PessoaListagemVO> data = new ArrayList<>();
		List<Integer> idsPessoasTramitar = new ArrayList<>();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			idsPessoasTramitar = new PessoaDAO(conexao).buscarCodigosPessoasPodeTramitar(idClientePessoa);
		}

		// The placeholder -1 keeps the code list non-empty when nobody may route, so the page
		// query still runs with at least one code.
		if (idsPessoasTramitar.size() == 0) {
			idsPessoasTramitar.add(-1);
		}

		Pagina<PessoaScpModel> paginaPessoas;
		// The page query runs on a connection opened with the true flag, the kind this class uses
		// for every PessoaScpModel read.
		try (Conexao conexao = new Conexao(sessaoJwt, true)) {
			paginaPessoas = this.consultaPessoaPaginado(conexao, numeroPaginaAtual, take, orderBy, filter, idsPessoasTramitar);
		}

		// One local lookup per row of the page; pes is passed to PessoaListagemVO as returned,
		// even when no local row exists for this client.
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			for (PessoaScpModel pessoa : paginaPessoas.getRegistros()) {
				var pes = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, pessoa.getCodPessoa());
				data.add(new PessoaListagemVO(pes, pessoa));
			}
		}

		formulario.setData(data);
		// The total is the query's overall count, not the size of this page, so the grid can page
		// through every match.
		formulario.setTotalCount(paginaPessoas.getQuantidadeTotal());

		return formulario;
	}

	/**
	 * Loads one person for editing. A missing record on the other store ends with an error message
	 * and no person set. A missing local row still yields a VO, built with a null PessoaModel, and
	 * then no creator or updater name is looked up.
	 */
	public PessoaFormulario buscar(Integer codPessoa) {
		PessoaFormulario formulario = new PessoaFormulario();
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		EsMensagens esMensagens = new EsMensagens();

		PessoaScpModel pessoaScp;
		try (Conexao conexao = new Conexao(sessaoJwt, true)) {
			pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(codPessoa);
		}
		if (pessoaScp == null) {
			esMensagens.adicionarNovoErro("Pessoa não encontrada.");
			formulario.setEsMensagens(esMensagens);
			return formulario;
		}

		PessoaModel pessoa;
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa, codPessoa);
		}

		PessoaVO pessoaVO = new PessoaVO(pessoa, pessoaScp);

		if (pessoa != null) {
			// The creator name is always resolved when the local row exists; the updater name only
			// when its id is non-null.
			pessoaVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(pessoa.getIdUsuarioCriador()));
			if (pessoa.getIdUsuarioAtualizador() != null) {
				pessoaVO.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(pessoa.getIdUsuarioAtualizador()));
			}
		}

		formulario.setPessoa(pessoaVO);

		return formulario;
	}

	/**
	 * Saves the form's local fields for one person code and creates the local row for this client
	 * when none exists. The form's PessoaVO copies its values onto the model, and the save runs in
	 * its own transaction; any exception during the save is rolled back and returned as an error
	 * message instead of being thrown.
	 */
	public EsMensagens atualizar(Integer codPessoa, PessoaFormulario formulario) {

		// A null form is swapped for a new empty one before its person is read.
		if (formulario == null) {
			formulario = new PessoaFormulario();
		}

		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		EsMensagens esMensagens = new EsMensagens();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			PessoaDAO pessoaDao = new PessoaDAO(conexao);

			var pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, codPessoa);
			if (pessoa == null) {
				pessoa = new PessoaModel();
				pessoa.setCodigo(codPessoa);
				pessoa.setIdCliente(idClientePessoa);
			}

			if (esMensagens.contemErro()) {
				return esMensagens;
			}

			pessoa = formulario.getPessoa().popularPessoaModelAtravesDoFormulario(pessoa);

			// The transaction starts only after the model is populated, so an exception while
			// copying from the form is not caught here and reaches the caller.
			conexao.beginTransaction();
			try {
				pessoa = pessoaDao.gravar(pessoa);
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
	 * Looks up a person by CPF, falling back to the session CPF when cpf is null. With a client id
	 * the lookup uses that client and the integration user; without one it uses the session's. The
	 * form carries a person only when both records exist and the local one belongs to the resolved
	 * client; otherwise it returns empty and without messages.
	 */
	public PessoaFormulario buscarPorCpf(String cpf, UUID idCliente) {
		PessoaFormulario formulario = new PessoaFormulario();
		UUID idClientePessoa;
		
		if(idCliente == null) {
			idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		}
		else {
			idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
		}
		var usuarioConexao = idCliente == null ? sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		
		PessoaScpModel pessoaScp;
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			pessoaScp = new PessoaDAO(conexao).buscarPessoaPorCpfCnpj(cpf != null ? cpf : sessaoJwt.getCpf());
		}
		
		var pessoa = (PessoaModel) null;
		if(pessoaScp != null) {
			try (Conexao conexao = new Conexao(usuarioConexao)) {
				pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa, pessoaScp.getCodPessoa());
			}
		}
		
		// The stored client of the row is compared with the id it was fetched by, so a person is
		// set only when they match.
		if(pessoa != null && pessoa.getIdCliente().equals(idClientePessoa)) {
			formulario.setPessoa(new PessoaVO(pessoa, pessoaScp));
			return formulario;
		}

		return formulario;
	}

	/**
	 * Lists every person allowed to route for the session's client, without paging. The second
	 * connection is opened inside the first so both stay open while each local row is paired with
	 * its record on the other store; rows missing there are dropped, so totalCount counts pairs,
	 * not local rows.
	 */
	public PessoaFormularioListagem listarPessoasComPermissaoParaTramitar() {
		PessoaFormularioListagem listagem = new PessoaFormularioListagem();
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		List<PessoaListagemVO> data = new ArrayList<>();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			List<PessoaModel> pessoas = new PessoaDAO(conexao).listarPessoasPodeTramitar(idClientePessoa);
				
			try (Conexao conexaoScp = new Conexao(sessaoJwt, true)) {
				// Each element gets a fresh PessoaDAO on the shared inner connection; data can be
				// filled from the lambda because it is an effectively final list and the stream is
				// sequential.
				pessoas.stream().forEach(p -> {
					var pScp = new PessoaDAO(conexaoScp).buscarPessoaScpPorCodPessoa(p.getCodigo());
					if (pScp != null) {
						data.add(new PessoaListagemVO(p, pScp));
					}
				});
			}

		}

		listagem.setData(data);
		listagem.setTotalCount(data.size());

		return listagem;
	}

	/**
	 * Reads one person by code from the other store, as the session user without a client id and
	 * as the integration user with one. The empty model created first is always replaced by the
	 * DAO result, so null comes back when nothing matches.
	 */
	public PessoaScpModel buscarPessoaScpPorCodPessoa(Integer codPessoa, UUID idCliente) {
		var usuarioConexao = idCliente == null ? sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		PessoaScpModel pessoaScp = new PessoaScpModel();
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(codPessoa);
		}
		return pessoaScp;
	}

	/**
	 * Returns null, not an empty form, when no record matches the document. Only the other store's
	 * side is filled; the VO gets a null PessoaModel.
	 */
	public PessoaFormulario buscarPessoaScpPorCpfCnpj(String cpfCnpj, UUID idCliente) {
		PessoaFormulario formulario = new PessoaFormulario();
		var usuarioConexao = idCliente == null ? sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;

		PessoaScpModel pessoaScp = new PessoaScpModel();
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			pessoaScp = new PessoaDAO(conexao).buscarPessoaPorCpfCnpj(cpfCnpj);
			if (pessoaScp == null) {
				return null;
			}
			formulario.setPessoa(new PessoaVO(null, pessoaScp));
		}
		return formulario;
	}
	
	/**
	 * Same two-step lookup as buscarPorCpf, but it returns the VO itself and passes cpf to the DAO
	 * unchanged, with no fallback to the session CPF.
	 */
	public PessoaVO buscarPessoaPorCpf(String cpf, UUID idCliente) {
		UUID idClientePessoa = null;
		var usuarioConexao = (UsuarioLogado) null;
		
		if(idCliente != null) {
			idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		}
		else {
			idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
			usuarioConexao = sessaoJwt;
		}
		
		PessoaScpModel pessoaScp = new PessoaScpModel();
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			pessoaScp = new PessoaDAO(conexao).buscarPessoaPorCpfCnpj(cpf);
		}

		var pessoa = (PessoaModel) null;
		if(pessoaScp != null) {
			try (Conexao conexao = new Conexao(usuarioConexao)) {
				pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa, pessoaScp.getCodPessoa());
			}
		}
		
		// Both checks return null, so a VO comes back only when the local row exists and belongs
		// to the resolved client.
		if(pessoa != null && !pessoa.getIdCliente().equals(idClientePessoa)) {
			return null;
		}
		
		if(pessoa == null) {
			return null;			
		}

		return new PessoaVO(pessoa, pessoaScp);	
	}

	/**
	 * Builds code and name select options for all persons allowed to route, with the same -1
	 * placeholder as the paged listing so the query on the other store always gets a non-empty
	 * code list.
	 */
	public List<OpcaoParaSelect> listarPessoasTramitacao() {
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		List<OpcaoParaSelect> data = new ArrayList<>();
		List<Integer> idsPessoasTramitar = new ArrayList<>();
		
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			idsPessoasTramitar = new PessoaDAO(conexao).buscarCodigosPessoasPodeTramitar(idClientePessoa);
		}
		
		if (idsPessoasTramitar.size() == 0) {
			idsPessoasTramitar.add(-1);
		}

		try (Conexao conexao = new Conexao(sessaoJwt, true)) {

			// The query variant depends on the configured database type; see
			// consultaPessoasScpPorTipoBanco.
			List<PessoaScpModel> pessoas = consultaPessoasScpPorTipoBanco(conexao, idsPessoasTramitar);

			for (PessoaScpModel pessoa : pessoas) {
				data.add(new OpcaoParaSelect(pessoa.getCodPessoa(), pessoa.getNome()));
			}
		}

		return data;
	}

	/**
	 * Options for persons allowed to route in any of the given routing locations. Each code is
	 * looked up on the other store one at a time and codes without a record there are skipped; the
	 * result is sorted ascending on the option property named texto.
	 */
	public List<OpcaoParaSelect> listarPessoasTramitacaoPorIdsLocalTramitacao(List<UUID> idsLocalTramitacao) {
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

		List<OpcaoParaSelect> data = new ArrayList<>();
		List<PessoaModel> pessoas = new ArrayList<>();
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			pessoas = new PessoaDAO(conexao).listarPessoasPodeTramitarPorLocaisTramitacao(idClientePessoa, idsLocalTramitacao);
		}

		try (Conexao conexao = new Conexao(sessaoJwt, true)) {
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			for (PessoaModel pessoa : pessoas) {
				var pessoaScp = pessoaDao.buscarPessoaScpPorCodPessoa(pessoa.getCodigo());
				if (pessoaScp != null) {
					data.add(new OpcaoParaSelect(pessoaScp.getCodPessoa(), pessoaScp.getNome()));
				}
			}
			return Ordenador.ordenarAsc(data, "texto");
		}

	}

	/**
	 * Select options for persons who may route, narrowed by the caller's authority. When
	 * ehAdministradorEqp is set, or the caller is an ADMINISTRADOR, or their person record is
	 * flagged fiscal or supervisor, the list covers the given location. Anyone else gets persons
	 * from every location where they are responsible or substitute, regardless of
	 * idLocalTramitacao, and an empty list when they have no person record.
	 */
	public List<OpcaoParaSelect> listarPessoasTramitacaoPorIdLocalTramitacaoDoUsuario(UUID idLocalTramitacao, HttpServletRequest request) {
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

		var papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);

		var todosLocais = false; var ehAdministradorEqp = false;
		if(NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
			ehAdministradorEqp = true;
		}

		var pessoaVo = (PessoaVO) null;
		// The Seltebex administrator skips the lookup of their own person record. Everyone else
		// is resolved by the session CPF.
		if(!ehAdministradorEqp) {
			// Another instance with the same session behaves like this one; the null client id
			// makes it resolve the client from the session.
			pessoaVo = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
		}

		if(ehAdministradorEqp || 
				NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario) || 
				(pessoaVo != null && (SimNao.S.equals(pessoaVo.getFiscal()) || 
				SimNao.S.equals(pessoaVo.getSupervisor())))) {

			todosLocais = true;
		}

		List<OpcaoParaSelect> data = new ArrayList<>();
		List<PessoaModel> pessoas = new ArrayList<>();
		try (Conexao conexao = new Conexao(sessaoJwt)) {

			if(todosLocais) {
				pessoas = new PessoaDAO(conexao).listarPessoasPodeTramitarPorLocalTramitacao(idClientePessoa, idLocalTramitacao);
			}
			else if (pessoaVo != null) {
				List<UUID> listaIdLocalTramitacao = new ArrayList<>();
				// Locations are found from the client and the caller's person code, then persons
				// are listed across that whole set.
				listaIdLocalTramitacao = new LocalTramitacaoDAO(conexao).listarIdLocalTramitacaoQueUsuarioEResponsavelOuSuplente(idClientePessoa, pessoaVo.getCodigo(), false);

				pessoas = new PessoaDAO(conexao).listarPessoasPodeTramitarPorLocalTramitacaoDoUsuario(idClientePessoa, listaIdLocalTramitacao);
			}

		}

		try (Conexao conexao = new Conexao(sessaoJwt, true)) {
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			for (PessoaModel pessoa : pessoas) {
				var pessoaScp = pessoaDao.buscarPessoaScpPorCodPessoa(pessoa.getCodigo());
				if (pessoaScp != null) {
					data.add(new OpcaoParaSelect(pessoaScp.getCodPessoa(), pessoaScp.getNome()));
				}
			}
			return Ordenador.ordenarAsc(data, "texto");
		}

	}

	/**
	 * Creates or updates the person behind a process applicant. The type chooses the individual or
	 * company branch, and the document length can also choose it when the type doesn't match;
	 * existing records are found by document first, then by code. With the accounting web
	 * integration on, the populated model is sent there instead of saved here; otherwise the
	 * person and its individual or company part are saved together in one transaction. Null comes
	 * back when neither branch applies.
	 */
	public PessoaScpModel cadastrarRequerente(ProcessoRequerenteModel requerente, UUID idCliente) {
		var usuarioConexao = idCliente == null ? sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		// A null idCliente stands for the session, whose client the accounting web API is told.
		var idClienteIntegracao = idCliente == null ? new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO) : idCliente;

		// A single connection, opened with the true flag, serves the lookups, code assignment,
		// saves and integration call of either branch.
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			PessoaScpModel pessoa = null;
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			Timestamp dataAtual = TreatDate.getAgoraTimestamp();

			// FISICA is tested first, so a document whose length equals TAMANHO_DOC_PF takes this
			// branch even when the type says otherwise.
			if (TipoPessoa.FISICA.equals(requerente.getTipoPessoa()) || requerente.getCpfCnpj().length() == TipoPessoa.TAMANHO_DOC_PF) {
				// Fisica

				PessoaFisicaModel pessoaFisica = pessoaDao.buscarPessoaFisicaPeloCpf(requerente.getCpfCnpj());
				if (pessoaFisica == null) {
					// Inicializa
					pessoaFisica = new PessoaFisicaModel();
					pessoaFisica.setCpf(requerente.getCpfCnpj());
					// tpSexo and tpModeloCnh start at 0 only on a new record; an existing record
					// keeps its values, while birth date and RG are overwritten every call.
					pessoaFisica.setTpSexo(0);
					pessoaFisica.setTpModeloCnh(0);
				}

				// Popula
				pessoaFisica.setDataNascimento(requerente.getDataNascimento());
				pessoaFisica.setRg(requerente.getRg());

				// An existing individual part leads to its person by code; if it has no code or no
				// person has that code, a new person is started below.
				if (pessoaFisica.getCodPessoa() != null) {
					pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaFisica.getCodPessoa());
				}

				if (pessoa == null) {
					// Inicializa
					pessoa = new PessoaScpModel();
					pessoa.setDataCriacao(dataAtual);
					// New persons get the flag set by setIsUsuarioNfsE as the string 0 and a
					// creation time; the update time is set on every call.
					pessoa.setIsUsuarioNfsE("0");
				}

				// Popula
				pessoa.setBairro(requerente.getBairro());
				pessoa.setCelular(requerente.getCelular());
				pessoa.setCep(requerente.getCep());
				// getCidade() is dereferenced, so the applicant must carry a city object; only its
				// municipality name is stored.
				pessoa.setCidade(requerente.getCidade().getNomeMunicipio());
				pessoa.setComplemento(requerente.getComplemento());
				pessoa.setEmail(requerente.getEmail());
				pessoa.setEndereco(requerente.getEndereco());
				pessoa.setNome(requerente.getNome());
				pessoa.setNumero(requerente.getNumero());
				pessoa.setTelefone(requerente.getTelefone());
				pessoa.setUf(requerente.getUf());
				pessoa.setTipoPessoa(TipoPessoa.FISICA);
				pessoa.setDataAtualizacao(dataAtual);

				VerificaIntegracaoContabilidadeWeb isIntegrado = new VerificaIntegracaoContabilidadeWeb(conexao);

				// Integrated path: nothing is saved here; the individual part is attached to the
				// person and both go to the accounting web controller on this same connection.
				if (isIntegrado.isIntegrado()) {
					pessoa.setPessoaFisica(pessoaFisica);
					if (pessoa.getCodPessoa() == null) {
						// A new code is the buscarUltimoCodPessoa result plus one, and the check
						// digit comes from its decimal text; example: a result of 1234 gives code
						// 1235 and getDigit("1235").
						Integer codPessoa = (pessoaDao.buscarUltimoCodPessoa() + 1);
						pessoa.setCodPessoa(codPessoa);
						pessoa.setDigito(getDigit(codPessoa.toString()));
					}

					// The client sent along is idClienteIntegracao, so a session call reports the
					// session's PROCESSO client.
					new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, idClienteIntegracao, conexao);

				} else {

					// Code assignment and both saves share one transaction. A failure is rolled
					// back and reported to the caller as a business exception.
					conexao.beginTransaction();

					try {
						if (pessoa.getCodPessoa() == null) {
							Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
							codPessoa++;
							pessoa.setCodPessoa(codPessoa);
							pessoa.setDigito(getDigit(codPessoa.toString()));
						}
						pessoa = pessoaDao.gravar(pessoa);

						// The individual part takes the person's code only when it has none, which
						// links a new part to the person just saved.
						if (pessoaFisica.getCodPessoa() == null) {
							pessoaFisica.setCodPessoa(pessoa.getCodPessoa());
						}

						pessoaFisica = pessoaDao.gravar(pessoaFisica);
						conexao.commitTransaction();

					} catch (Exception e) {
						Log.error("Erro ao cadastrar pessoa.");
						e.printStackTrace();
						conexao.rollbackTransaction();
						// Only the fixed message reaches the caller; the original exception is
						// printed but not chained.
						throw new TramitacaoProcessoBusinessException("Erro ao cadastrar pessoa.");
					}

				}

			} else if (TipoPessoa.JURIDICA.equals(requerente.getTipoPessoa()) || requerente.getCpfCnpj().length() == TipoPessoa.TAMANHO_DOC_PJ) {
				// Juridica

				PessoaJuridicaModel pessoaJuridica = pessoaDao.buscarPessoaJuridicaPeloCnpj(requerente.getCpfCnpj());
				// Company branch mirrors the individual one: a lookup miss starts a company part
				// holding only the CNPJ, and the registration numbers and trade name are
				// overwritten on every call.
				if (pessoaJuridica == null) {
					// Inicializa
					pessoaJuridica = new PessoaJuridicaModel();
					pessoaJuridica.setCnpj(requerente.getCpfCnpj());
				}

				// Popula
				pessoaJuridica.setInscricaoEstadual(requerente.getInscricaoEstadual());
				pessoaJuridica.setInscricaoMunicipal(requerente.getInscricaoMunicipal());
				pessoaJuridica.setNomeFantasia(requerente.getNomeFantasia());

				// As above, an existing company part leads to its person by code, and a new person
				// is started when none is found.
				if (pessoaJuridica.getCodPessoa() != null) {
					pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaJuridica.getCodPessoa());
				}

				if (pessoa == null) {
					// Inicializa
					pessoa = new PessoaScpModel();
					pessoa.setDataCriacao(dataAtual);
					pessoa.setIsUsuarioNfsE("0");
				}

				// Popula
				pessoa.setBairro(requerente.getBairro());
				pessoa.setCelular(requerente.getCelular());
				pessoa.setCep(requerente.getCep());
				pessoa.setCidade(requerente.getCidade().getNomeMunicipio());
				pessoa.setComplemento(requerente.getComplemento());
				pessoa.setEmail(requerente.getEmail());
				pessoa.setEndereco(requerente.getEndereco());
				pessoa.setNome(requerente.getNome());
				pessoa.setNumero(requerente.getNumero());
				pessoa.setTelefone(requerente.getTelefone());
				pessoa.setUf(requerente.getUf());
				pessoa.setTipoPessoa(TipoPessoa.JURIDICA);
				// Only the company branch writes the applicant's site, through setEnderecoWeb.
				pessoa.setEnderecoWeb(requerente.getSite());
				pessoa.setDataAtualizacao(dataAtual);

				VerificaIntegracaoContabilidadeWeb isIntegrado = new VerificaIntegracaoContabilidadeWeb(conexao);

				// Integrated path for companies: the company part is attached and the person is
				// sent to the accounting web controller without being saved here.
				if (isIntegrado.isIntegrado()) {
					pessoa.setPessoaJuridica(pessoaJuridica);

					new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, idClienteIntegracao, conexao);

				} else {
					// Same order as the individual branch: assign a code when missing, save the
					// person, link and save the company part, then commit all together.
					conexao.beginTransaction();

					try {
						if (pessoa.getCodPessoa() == null) {
							Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
							codPessoa++;
							pessoa.setCodPessoa(codPessoa);
							pessoa.setDigito(getDigit(codPessoa.toString()));
						}
						pessoa = pessoaDao.gravar(pessoa);

						if (pessoaJuridica.getCodPessoa() == null) {
							pessoaJuridica.setCodPessoa(pessoa.getCodPessoa());
						}

						pessoaJuridica = pessoaDao.gravar(pessoaJuridica);
						conexao.commitTransaction();

					} catch (Exception e) {
						Log.error("Erro ao cadastrar pessoa.");
						e.printStackTrace();
						conexao.rollbackTransaction();
						throw new TramitacaoProcessoBusinessException("Erro ao cadastrar pessoa.");
					}

				}

			}
			// Returns the saved model on the local path, the populated but unsaved model after an
			// integration call, and null when no branch matched.
			return pessoa;
		}
	}

	/**
	 * Decides whether a CPF may act as an active public servant. It passes when the check is
	 * switched off or the CPF has no public-person rows, and fails when every row is retired.
	 * Otherwise it needs one row that has already started and one row with no termination or a
	 * future one; these need not be the same row.
	 */
	public Boolean validarPessoaUsuarioServidorComoPessoaPublicaAtiva(String cpf) {
		var dataInicioValida = false;
		var dataRescisaoValida = false;

		List<Object> listPessoaPublicaServidor;

		// Runs as the integration user on the true-flag connection whatever the session is.
		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			var servidorDao = new ServidorDAO(conexao);

			//Valida se esta ativa a obrigatoriedade do servidor na base de dados
			if (!servidorDao.flagValidarOperadorComoServidorAtiva()) {
				return true;
			}

			var totalPessoaPublica = servidorDao.totalRegistrosServidorComoPessoaPublica(cpf);

			if(totalPessoaPublica == 0) {
				return true;
			}

			var totalPessoaAposentada = servidorDao.servidorPessoaAposentada(cpf);

			// Example: 3 public rows all retired returns false; 3 rows with 2 retired goes on to
			// the date checks.
			if(totalPessoaAposentada > 0 && totalPessoaAposentada.equals(totalPessoaPublica)) {
				return false;
			}

			listPessoaPublicaServidor = servidorDao.servidorPessoaPublica(cpf);
		}

		for (var retorno : listPessoaPublicaServidor) {

			var coluna = (Object[]) retorno;

			// Column 2 of each row holds the start time; a start at or before now is enough.
			var dataInicio = (coluna[2] != null) ? (Timestamp) coluna[2] : null;

			if (dataInicio != null && dataInicio.compareTo(Timestamp.from(Instant.now())) <= 0) {
				dataInicioValida = true;
				break;
			}
		}

		for (var retorno : listPessoaPublicaServidor) {

			var coluna = (Object[]) retorno;

			var dataRescisao = (coluna[3] != null) ? (Timestamp) coluna[3] : null;

			// Column 3 holds the termination; none at all, or one still ahead of now, counts as
			// active.
			if(dataRescisao == null || dataRescisao.compareTo(Timestamp.from(Instant.now())) > 0) {
				dataRescisaoValida = true;
				break;
			}
		}

		return dataInicioValida && dataRescisaoValida;
	}

	/**
	 * Joins the first two parameters with a comma, so values 5 and 30 give "5,30". A list with
	 * fewer than two entries throws IndexOutOfBoundsException.
	 */
	public String buscarParametrosValidacaoSenha() {
		List<Object> listaParametros;

		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			var parametroDAO = new ParametroDAO(conexao);
			listaParametros = parametroDAO.listarParametrosValidacaoSenhaScp();
		}

		var parametros = new StringBuilder("");

		parametros.append(listaParametros.get(0).toString() + "," + listaParametros.get(1).toString());

		return parametros.toString();
	}

	/**
	 * Returns the DAO result's text with every square bracket removed, so a list printed as [x]
	 * becomes x; a null result throws NullPointerException.
	 */
	public String buscarValidadeSenhaUsuarioScp(String cpf, Integer idNoSca) {
		Object data;

		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			var pessoaDAO = new PessoaDAO(conexao);
			data = pessoaDAO.buscarValidadeSenhaUsuarioScpPorCpfECodEntidade(cpf, idNoSca);
		}

		return data.toString().replace("[", "").replace("]", "");
	}

	/**
	 * Wraps a bare email in a new form and delegates to the private overload, where this email is
	 * used only when neither the existing local row nor the other store supplies one.
	 */
	public PessoaModel cadastrarPessoa(PessoaScpModel pessoaScp, String email) {
		var formulario = new PessoaFormulario();
		formulario.getPessoa().setEmail(email);
		return this.cadastrarPessoa(pessoaScp, formulario);
	}

	/**
	 * Makes sure a local row exists for the person's code under the session's client and marks it
	 * external. A new row gets tramitar, supervisor and fiscal set to N and takes the other
	 * store's email when non-empty, else the form's. Lookup and save share one transaction; on any
	 * failure it rolls back and returns null instead of throwing.
	 */
	private PessoaModel cadastrarPessoa(PessoaScpModel pessoaScp, PessoaFormulario formulario) {
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		PessoaModel pessoa = null;

		try (Conexao conexao = new Conexao(sessaoJwt);) {
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			try {
				conexao.beginTransaction();

				pessoa = pessoaDao.buscarPessoaPorIdClienteECodigoPessoa(idClientePessoa, pessoaScp.getCodPessoa());

				if (pessoa == null) {
					pessoa = new PessoaModel();
					pessoa.setCodigo(pessoaScp.getCodPessoa());
					pessoa.setIdCliente(idClientePessoa);
					pessoa.setTramitar(SimNao.N);
					pessoa.setSupervisor(SimNao.N);
					pessoa.setFiscal(SimNao.N);
					pessoa.setEmail(StringUtils.isNotEmpty(pessoaScp.getEmail()) ? pessoaScp.getEmail() : formulario.getPessoa().getEmail());
				} else if (pessoa.getEmail() == null) {
					pessoa.setEmail(formulario.getPessoa().getEmail());
				}
				// The external flag is set on every call, so an existing local row becomes
				// external too.
				pessoa.setExterno(true);

				pessoa = pessoaDao.gravar(pessoa);

				conexao.commitTransaction();

			} catch (Exception e) {
				Log.error("Erro ao cadastrar pessoa.");
				conexao.rollbackTransaction();
				pessoa = null;
			}
		}

		return pessoa;

	}

	/**
	 * Returns an error message when emailJaExiste reports the email for the given person code;
	 * null or blank emails are not checked and give an empty message holder.
	 */
	private EsMensagens validarDuplicidadeEmailAssinante(int codigoPessa, String email) {
		EsMensagens esMensagens = new EsMensagens();
		if (email == null || email.isBlank()) {
			return esMensagens;

		}
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			if (new PessoaDAO(conexao).emailJaExiste(codigoPessa, email)) {
				esMensagens.adicionarNovoErro("Já existe um assinante cadastrado com o e-mail: " + email);
			}
		}
		return esMensagens;
	}
	
	/**
	 * Registers an external signer in order: synchronize the record on the other store, stop if
	 * the submitted form's messages then hold an error, check the email, and create the local row.
	 * Each failure returns a form holding only messages; success returns the messages and the
	 * paired VO.
	 */
	public PessoaFormulario cadastrarAssinanteExterno(PessoaFormulario formulario) {
		PessoaFormulario retorno = new PessoaFormulario();
		EsMensagens esMensagens = new EsMensagens();

		var pessoaScp = new PessoaSincronizadorControlador(sessaoJwt).sincronizarPessoaScp(formulario);

		if (formulario.getEsMensagens().contemErro()) {
			retorno.setEsMensagens(formulario.getEsMensagens());
			return retorno;
		}

		if (pessoaScp == null) {
			esMensagens.adicionarNovoErro("Erro ao inserir registro.");
			retorno.setEsMensagens(esMensagens);
			return retorno;
		}

		// This replaces the earlier message holder, so the success message added later lands in
		// the one returned by the email check.
		esMensagens = validarDuplicidadeEmailAssinante(pessoaScp.getCodPessoa(), formulario.getPessoa().getEmail());
		if (esMensagens.contemErro()) {
			retorno.setEsMensagens(esMensagens);
			return retorno;
		}

		var pessoa = this.cadastrarPessoa(pessoaScp, formulario);

		if (pessoa == null) {
			esMensagens.adicionarNovoErro("Erro ao inserir registro.");
			retorno.setEsMensagens(esMensagens);
			return retorno;
		}

		esMensagens.adicionarNovoSucessoInsercao();
		retorno.setEsMensagens(esMensagens);
		retorno.setPessoa(new PessoaVO(pessoa, pessoaScp));
		return retorno;
	}

	/**
	 * Same pairing as listarPessoasComPermissaoParaTramitar, over external persons without routing
	 * permission.
	 */
	public PessoaFormularioListagem listarPessoasSemPermissaoParaTramitar() {
		PessoaFormularioListagem listagem = new PessoaFormularioListagem();
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		List<PessoaListagemVO> data = new ArrayList<>();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			List<PessoaModel> pessoas = new PessoaDAO(conexao).listarPessoasExternasSemPermissaoParaTramitar(idClientePessoa);

			try (Conexao conexaoScp = new Conexao(sessaoJwt, true)) {
				pessoas.stream().forEach(p -> {
					var pScp = new PessoaDAO(conexaoScp).buscarPessoaScpPorCodPessoa(p.getCodigo());
					if (pScp != null) {
						data.add(new PessoaListagemVO(p, pScp));
					}
				});
			}

		}

		listagem.setData(data);
		listagem.setTotalCount(data.size());

		return listagem;
	}

	/**
	 * Finds a person by document for the external signer screen. No match on the other store
	 * returns an empty form; no local row adds a warning but still returns the other store's data;
	 * a local row with tramitar S aborts with a business exception stating the signer is internal.
	 */
	public PessoaFormulario buscarPessoaExternaScpPorCpfCnpj(String cpfCnpj) {
		PessoaFormulario formulario = new PessoaFormulario();
		EsMensagens esMensagens = new EsMensagens();
		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

		PessoaModel pessoaModel = new PessoaModel();
		PessoaScpModel pessoaScp = new PessoaScpModel();

		try (Conexao conexaoScp = new Conexao(sessaoJwt, true)) {
			pessoaScp = new PessoaDAO(conexaoScp).buscarPessoaPorCpfCnpj(cpfCnpj);

			if (pessoaScp == null) {
				return formulario;
			}
		}

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			pessoaModel = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodigoPessoa(idClientePessoa, pessoaScp.getCodPessoa());

			if (pessoaModel == null) {
				esMensagens.adicionarNovoAviso("Pessoa não cadastrada no sistema eProcessos.");
				formulario.setEsMensagens(esMensagens);
			} else if (SimNao.S.equals(pessoaModel.getTramitar())) {
				throw new TramitacaoProcessoBusinessException("Este assinante é interno.");
			}
		}

		// With no local row, pessoaModel is null here rather than the empty model made at the
		// start, because the DAO result replaced it.
		formulario.setPessoa(new PessoaVO(pessoaModel, pessoaScp));
		formulario.setParametrosBloqueio(new ParametroScpControlador(sessaoJwt).buscarParametrosBloqueioSCPeSCPWeb());

		return formulario;
	}

	/**
	 * Builds signer entries for the given codes under the session's client. The local email wins
	 * over the other store's; persons with neither get a warning with their name instead of an
	 * entry, and persons missing on the other store are skipped without a message. A null external
	 * flag counts as false.
	 */
	public PessoaAssinanteFormulario buscarPessoasAssinantesComEmail(List<Integer> codigos) {

		var idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		List<PessoaAssinanteVO> listPessoaAssinanteVo = new ArrayList<>();
		PessoaAssinanteFormulario pessoaAssinanteFormulario = new PessoaAssinanteFormulario();
		EsMensagens esMensagens = new EsMensagens();

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			List<PessoaModel> pessoas = new PessoaDAO(conexao).listarPessoasPorIdClienteECodigos(idClientePessoa, codigos);

			try (Conexao conexaoScp = new Conexao(sessaoJwt, true)) {

				for (PessoaModel p : pessoas) {
					var pScp = new PessoaDAO(conexaoScp).buscarPessoaScpPorCodPessoa(p.getCodigo());
					if (pScp == null) {
						continue;
					}
					var email = p.getEmail() != null ? p.getEmail() : pScp.getEmail();
					if (email != null && !email.isEmpty()) {
						var externo = p.getExterno() != null ? p.getExterno() : false;
						var pessoaAssinanteVo = new PessoaAssinanteVO(p.getIdPessoa(), pScp.getNome(), email, externo);
						listPessoaAssinanteVo.add(pessoaAssinanteVo);
					} else {
						esMensagens.adicionarNovoAviso(pScp.getNome() + " não possui e-mail cadastrado.");
					}
				}
			}
		}
		pessoaAssinanteFormulario.setPessoas(listPessoaAssinanteVo);
		pessoaAssinanteFormulario.setEsMensagens(esMensagens);
		return pessoaAssinanteFormulario;
	}

	/**
	 * Boolean form of buscarPorCpf: true only when both records exist and the local one belongs to
	 * the resolved client.
	 */
	public Boolean verificaUsuarioTemPessoa(String cpf, UUID idCliente) {
		UUID idClientePessoa;

		if (idCliente == null) {
			idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		} else {
			idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
		}
		var usuarioConexao = idCliente == null ? sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;

		PessoaScpModel pessoaScp;
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			pessoaScp = new PessoaDAO(conexao).buscarPessoaPorCpfCnpj(cpf != null ? cpf : sessaoJwt.getCpf());
		}

		var pessoa = (PessoaModel) null;
		if (pessoaScp != null) {
			try (Conexao conexao = new Conexao(usuarioConexao)) {
				pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa, pessoaScp.getCodPessoa());
			}
		}

		if (pessoa != null && pessoa.getIdCliente().equals(idClientePessoa)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Picks the Oracle-specific query when getTpSgdb2 reports ORACLE and the generic one
	 * otherwise; lerConfigProperties is invoked on every call.
	 */
	public List<PessoaScpModel> consultaPessoasScpPorTipoBanco(Conexao conexao, List<Integer> idsPessoasTramitar) {
		var tipoBanco = new ConfiguracaoFactory().lerConfigProperties().getTpSgdb2();

		List<PessoaScpModel> pessoas = tipoBanco.equals(TpSgdbType.ORACLE)
				? new PessoaDAO(conexao).listarPessoaScpPorCodigoPessoasOracle(idsPessoasTramitar)
						: new PessoaDAO(conexao).listarPessoaScpPorCodigoPessoas(idsPessoasTramitar);

				return pessoas;
	}

	/**
	 * Same database-type switch for the paged query; the page number is 1-based, as
	 * carregarTelaListagem computes it.
	 */
	public Pagina<PessoaScpModel> consultaPessoaPaginado(Conexao conexao, Integer numeroPaginaAtual, Integer take, String orderBy,
			String filter, List<Integer> idsPessoasTramitar) {
		var tipoBanco = new ConfiguracaoFactory().lerConfigProperties().getTpSgdb2();

		Pagina<PessoaScpModel> paginaPessoas = tipoBanco.equals(TpSgdbType.ORACLE)
				? new PessoaDAO(conexao).listarPessoaPaginadoPorPaginaERegistroPorPaginaOracle(numeroPaginaAtual, take, orderBy, filter, idsPessoasTramitar)
						: new PessoaDAO(conexao).listarPessoaPaginadoPorPaginaERegistroPorPagina(numeroPaginaAtual, take, orderBy, filter, idsPessoasTramitar);

				return paginaPessoas;
	}
	
	/**
	 * Looks up a signer by local person id as the integration user and reports whether its CPF is
	 * usable; null comes back when either record is missing.
	 */
	public PessoaAssinanteExternoVO buscarAssinanteExternoPorIdPessoa(UUID idCliente, UUID idPessoa) {
		
		PessoaModel pessoaEprocessos;
		try (Conexao conexaoeProc = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)){
			pessoaEprocessos = new PessoaDAO(conexaoeProc).buscarPessoaPorIdPessoa(idPessoa);
		}	
		
		if (pessoaEprocessos == null) {
			return null;
		}
		
        try (Conexao conexaoScp = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			
			PessoaScpModel pessoaScp = new PessoaDAO(conexaoScp).buscarPessoaScpPorCodPessoa(pessoaEprocessos.getCodigo());
			
			if(pessoaScp == null) {
				return null;
			}
			
			// A CPF counts only for an individual with a CPF present, and non-digits are stripped
			// first, so a formatted CPF is measured by its digits against TAMANHO_DOC_PF.
			boolean cpfValido = TipoPessoa.FISICA.equals(pessoaScp.getTipoPessoa()) &&
	                pessoaScp.getPessoaFisica() != null &&
	                pessoaScp.getPessoaFisica().getCpf() != null &&
	                pessoaScp.getPessoaFisica().getCpf().replaceAll("\\D", "").length() == TipoPessoa.TAMANHO_DOC_PF;
			
			PessoaAssinanteExternoVO vo = new PessoaAssinanteExternoVO(cpfValido);

			return vo;	
        }
	}
	


	/**
	 * Like buscarPessoaExternaScpPorCpfCnpj, but the local row is fetched by code alone, without
	 * the client id, and internal persons are not rejected.
	 */
	public PessoaFormulario buscarPessoaEprocPorCpfCnpj(String cpfCnpj) {
		PessoaFormulario formulario = new PessoaFormulario();
		EsMensagens esMensagens = new EsMensagens();

		PessoaModel pessoaModel = new PessoaModel();
		PessoaScpModel pessoaScp = new PessoaScpModel();

		try (Conexao conexaoScp = new Conexao(sessaoJwt, true)) {
			pessoaScp = new PessoaDAO(conexaoScp).buscarPessoaPorCpfCnpj(cpfCnpj);

			if (pessoaScp == null) {
				return formulario;
			}
		}

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			pessoaModel = new PessoaDAO(conexao).buscarPessoaEProcessosPorCodigo(pessoaScp.getCodPessoa());
			
			if (pessoaModel == null) {
				esMensagens.adicionarNovoAviso("Pessoa não cadastrada no sistema eProcessos.");
				formulario.setEsMensagens(esMensagens);
			}
		}

		formulario.setPessoa(new PessoaVO(pessoaModel, pessoaScp));
		formulario.setParametrosBloqueio(new ParametroScpControlador(sessaoJwt).buscarParametrosBloqueioSCPeSCPWeb());

		return formulario;
	}

}
