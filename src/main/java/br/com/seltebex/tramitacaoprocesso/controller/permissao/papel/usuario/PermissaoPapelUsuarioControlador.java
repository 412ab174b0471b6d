/*
 * Lists and updates which people hold the tramitar, supervisor and fiscal roles for the session's
 * client. carregarTelaListagem gathers person codes from the role records, then loads a page of
 * people over a second connection, then joins each row with its role record over a third.
 * atualizar applies one role change to every person in the submitted form inside a single
 * transaction, and atualizarPermissao enforces how the roles depend on each other.
 */
package br.com.seltebex.tramitacaoprocesso.controller.permissao.papel.usuario;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaListagemVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.configuracao.TpSgdbType;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PermissaoPapelUsuarioControlador {
	private TramitacaoProcessoSessaoJwt sessaoJwt;

	public PermissaoPapelUsuarioControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	public PessoaFormularioListagem carregarTelaListagem(SimNao comLiberacao, PermissaoPapel papel, Integer skip,
			Integer take, String orderBy, String filter) {
		PessoaFormularioListagem formulario = new PessoaFormularioListagem();

		UUID idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

		// Page numbers start at 1 and use integer division: skip 40 with take 20 gives page 3, and
		// so does skip 45. A null or non-positive skip keeps page 1.
		Integer numeroPaginaAtual = 1;
		if (take == null)
			take = VariavelSistema.LINHAS_DA_TABELAS;
		if (skip != null && skip > 0)
			numeroPaginaAtual = (skip / take) + 1;

		List<PessoaListagemVO> data = new ArrayList<>();
		List<Integer> codigosPessoas = new ArrayList<>();

		// This is the one inverted case. To list people without tramitar, the role query asks for
		// holders (S), and semPapel is forwarded with those codes to the paged query. A null papel
		// or comLiberacao throws here.
		boolean semPapel = papel.equals(PermissaoPapel.TRAMITAR) && comLiberacao.equals(SimNao.N);

		// buscar códigos das pessoas conforme o papel e a liberação
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			codigosPessoas = new PessoaDAO(conexao).buscarPessoasPorIdClienteETipoPapel(idClientePessoa,
					semPapel ? SimNao.S : comLiberacao, papel.toString());
		}

		if (codigosPessoas.size() == 0) {
			// caso não tenha usuários válidos, forçar valor inválido para não trazer
			// resultado errado
			codigosPessoas.add(-1);
		}

		Pagina<PessoaScpModel> paginaPessoas;
		// buscar pessoas somente exclusivas SCP
		try (Conexao conexao = new Conexao(this.sessaoJwt, true)) {
			// The listing's total count comes only from this paged query, and its rows drive the
			// per-person lookups below.
			paginaPessoas = consultaPapelUsuarioPaginado(conexao, numeroPaginaAtual, take, orderBy, filter,
					codigosPessoas, semPapel);
		}

		// unir pessoas SCP com o cadastro de papéis
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			for (PessoaScpModel pessoa : paginaPessoas.getRegistros()) {
				// There is one lookup per row. As atualizar shows, the lookup can yield null for a
				// person without a role record, and that null reaches PessoaListagemVO unchanged.
				PessoaModel pes = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
						pessoa.getCodPessoa());
				data.add(new PessoaListagemVO(pes, pessoa));
			}
		}

		formulario.setData(data);
		formulario.setTotalCount(paginaPessoas.getQuantidadeTotal());
		return formulario;
	}

	private Pagina<PessoaScpModel> consultaPapelUsuarioPaginado(Conexao conexao, Integer numeroPaginaAtual, Integer take,
			String orderBy, String filter, List<Integer> idsPessoasTramitar, boolean semPapel) {
		// The database type is read from configuration on every call. ORACLE selects the
		// Oracle-specific DAO method and any other type the generic one, with identical arguments.
		TpSgdbType tipoBanco = new ConfiguracaoFactory().lerConfigProperties().getTpSgdb2();
		return tipoBanco.equals(TpSgdbType.ORACLE)
				? new PessoaDAO(conexao).listarPessoaPaginadoPorCodigoPessoaEPaginaERegistroPorPaginaOracle(
						numeroPaginaAtual, take, orderBy, filter, idsPessoasTramitar, semPapel)
				: new PessoaDAO(conexao).listarPessoaPaginadoPorCodigoPessoaEPaginaERegistroPorPagina(numeroPaginaAtual,
						take, orderBy, filter, idsPessoasTramitar, semPapel);
	}

	public EsMensagens atualizar(SimNao comLiberacao, PermissaoPapel papel, PessoaFormularioListagem formulario) {
		EsMensagens esMensagens = new EsMensagens();

		UUID idClientePessoa = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);

		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			try {
				// An exception on any row escapes forEach and rolls back every earlier write. It
				// is reported through esMensagens rather than thrown, so callers must inspect the
				// returned messages.
				conexao.beginTransaction();
				formulario.getData().forEach(p -> {
					// buscar cadastro de pessoa ou criar objeto
					PessoaModel pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, p.getCodigo());

					// A person without a role record starts with all roles N, so granting
					// SUPERVISOR ends with tramitar S, supervisor S and fiscal N.
					if (pessoa == null) {
						pessoa = new PessoaModel();
						pessoa.setCodigo(p.getCodigo());
						pessoa.setIdCliente(idClientePessoa);
						pessoa.setTramitar(SimNao.N);
						pessoa.setSupervisor(SimNao.N);
						pessoa.setFiscal(SimNao.N);
					}

					pessoa = atualizarPermissao(pessoa, comLiberacao, papel);

					pessoa = pessoaDao.gravar(pessoa);
				});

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
	 * Mutates and returns the same object, keeping tramitar as the prerequisite role. Granting
	 * supervisor or fiscal also grants tramitar, and revoking tramitar revokes all three. For
	 * example, S,S,S with TRAMITAR and N becomes N,N,N.
	 */
	private PessoaModel atualizarPermissao(PessoaModel pessoa, SimNao comLiberacao, PermissaoPapel papel) {
		switch (papel) {

		case TRAMITAR:
			if (comLiberacao.equals(SimNao.N)) {
				// caso remova tramitação, remover todas permissões
				pessoa.setTramitar(SimNao.N);
				pessoa.setSupervisor(SimNao.N);
				pessoa.setFiscal(SimNao.N);
			} else {
				// caso contrário, somente adicionar permissão de tramitar
				pessoa.setTramitar(comLiberacao);
			}
			break;

		case SUPERVISOR:
			if (comLiberacao.equals(SimNao.S)) {
				// caso adicione supervisor, adicionar também tramitação
				pessoa.setTramitar(SimNao.S);
				pessoa.setSupervisor(SimNao.S);
			} else {
				// caso contrário, somente remover papel de supervisor, manter tramitar
				pessoa.setSupervisor(comLiberacao);
			}
			break;

		case FISCAL:
			if (comLiberacao.equals(SimNao.S)) {
				// caso adicione fiscal, adicionar também tramitação
				pessoa.setTramitar(SimNao.S);
				pessoa.setFiscal(SimNao.S);
			} else {
				// caso contrário, somente remover papel de fiscal, manter tramitar
				pessoa.setFiscal(comLiberacao);
			}
			break;

		// Each current constant has its own case, so this branch changes nothing. A null papel
		// fails at the switch with NullPointerException.
		default:
			break;
		}

		return pessoa;
	}
}
