/*
 * Pushes a local person record to an external web API. It first searches the API by CPF or CNPJ,
 * then updates the record under the returned code or sends it as new. It also reads SCP parameter
 * config values for the client's municipality. Every call builds an IntegradorWeb whose base URL
 * comes from the INTEGRACAO_WEB_URL_PRODUCAO parameter and whose headers come from the
 * EntidadeModel found through buscaCliente. Some helpers open their own Conexao for the client
 * instead of using the one passed in.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo.PessoaRetornoDadosSucesso;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo.PessoaRetornoSucessoVO;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo.PessoaWebVO;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.converte.ParametroConfigValorConverter;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.converte.PessoaRetornoJsonConverter;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.EntidadeDAO;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.EntidadeModel;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.ParameterSystemWebDAO;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.ParametroIntegracaoWebType;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.ScpWebParametroConfigValorVO;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.ScpWebRetornoVO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.webservice.IntegradorWeb;
import br.com.seltebex.tramitacaoprocesso.webservice.IntegradorWebBuilder;
import br.com.seltebex.tramitacaoprocesso.webservice.headers.ConfiguraHeaderWsEnvioPessoa;
import br.com.seltebex.tramitacaoprocesso.webservice.jwt.converter.PessoaEnvioJsonConverter;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import jakarta.persistence.NonUniqueResultException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PessoaContabilidadeWebControlador implements UsuarioLogadoResolver {

	private static final Logger log = LoggerFactory.getLogger(PessoaContabilidadeWebControlador.class);
	
	private static final String URI_NOVA_PESSOA = "/pessoa";
	
	/**
	 * Ends in "?" because buscaPessoaApi appends the query string directly.
	 */
	private static final String URI_PESQUISA_PESSOA = "/pessoa?";
	
	/**
	 * The %d is filled with the person's code, for example code 57 gives "/pessoa/57/codigo".
	 */
	private static final String URI_ATUALIZA_PESSOA = "/pessoa/%d/codigo";

	private static final String URI_PARAMETRO_CONFIG_VALOR = "/parametro_config_valor";
	
	/**
	 * Origin tag passed to every integrator built in this class.
	 */
	private static final String TP_ORIGEM_SCP = "SCP";

	/**
	 * Injected session. It is the connection user for the parameter lookup and the value
	 * getUsuarioConexao returns.
	 */
	private final TramitacaoProcessoSessaoJwt sessaoJwt;
	
	/**
	 * Opens a connection for the client's logged user and closes it once the three-argument
	 * overload returns.
	 */
	public PessoaRetornoSucessoVO enviarPessoaContabilidade(PessoaScpModel pessoaModel, UUID idCliente) {  
		try (Conexao conexao = new Conexao(this.getUsuarioLogado(idCliente), true)) {
			return enviarPessoaContabilidade(pessoaModel, idCliente, conexao);
		}
	}
	
	/**
	 * Steps run in this order: search the API by document, attach the contador code, then update
	 * or create. A FISICA person is searched by CPF and any other type by CNPJ.
	 */
	public PessoaRetornoSucessoVO enviarPessoaContabilidade(PessoaScpModel pessoaModel, UUID idCliente, Conexao conexao) {  
		final String cpfouCnpj = pessoaModel.getTipoPessoa().equals(TipoPessoa.FISICA) ? pessoaModel.getPessoaFisica().getCpf() : pessoaModel.getPessoaJuridica().getCnpj(); 
	    Integer codigo = buscaPessoaApi(cpfouCnpj, TP_ORIGEM_SCP, conexao, idCliente);
	    // The same object comes back, possibly with contadorCodigo set. This helper opens its own
	    // connection rather than using conexao.
	    pessoaModel = adicionarContadorSePessoaJuridica(pessoaModel, idCliente);

	    // A non-null code means the API already holds this document, so the record is updated
	    // under that code.
	    if (codigo != null) {
	        return atualizarPessoaExistente(pessoaModel, codigo, TP_ORIGEM_SCP, idCliente, conexao);
	    } else {
	        return enviarNovaPessoa(pessoaModel, TP_ORIGEM_SCP, idCliente, conexao);
	    }
	}
	
	private PessoaRetornoSucessoVO atualizarPessoaExistente(PessoaScpModel pessoaModel, Integer codigo, String tpOrigem, UUID idCliente, Conexao conexao) {
	    // Mutates the caller's model so that atualizarPessoaContabilidade reads this code for both
	    // the old-record lookup and the endpoint.
	    pessoaModel.setCodPessoa(codigo);
	    return atualizarPessoaContabilidade(pessoaModel, tpOrigem, idCliente, conexao);
	}

	/**
	 * A null code returns null without opening a connection. Otherwise the locally stored record
	 * is read through a separate connection.
	 */
	private PessoaScpModel buscarPessoaExistente(Integer codigo, UUID idCliente) {
	    if (codigo == null) {
	        return null;
	    }
	    final UsuarioLogado usuarioConexao = this.getUsuarioLogado(idCliente);
	    try (Conexao conexao = new Conexao(usuarioConexao, true)) {
	        return new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(codigo);
	    }
	}

	private Integer buscaPessoaApi(String documento, final String tpOrigem, final Conexao conexao, final UUID idcliente) {
	    // The same document fills all three filter slots. For "12345678901" the query becomes
	    // filter=["documento11","contains","12345678901","or",...]&requi.Count=true&take=10&skip=0,
	    // so at most 10 matches come back.
	    String endpoint = buscaUrlApi(conexao) + URI_PESQUISA_PESSOA + "filter=" + getBody(documento, documento, documento)
	            + "&requi.Count=true&take=10&skip=0";
	    final EntidadeModel entidade = new EntidadeDAO(conexao).getEntidade(buscaCliente(idcliente));
	    IntegradorWeb<Void, PessoaRetornoSucessoVO> integrador = new IntegradorWebBuilder<Void, PessoaRetornoSucessoVO>()
	            .headers(ConfiguraHeaderWsEnvioPessoa.obterHeaders(entidade.getEntidadeUuid(), entidade.getMunicipioClienteUuid()))
	            .conversorRetorno(new PessoaRetornoJsonConverter()).conexao(conexao).endpoint(endpoint).origem(tpOrigem)
	            .referencia(documento).build();
	    PessoaRetornoSucessoVO retornoPessoa = integrador.obterObjeto();
	    List<PessoaRetornoDadosSucesso> listaPessoas = retornoPessoa.getData();
	    // Only the first returned entry's code is used. A null or empty list yields null, which
	    // sends the caller to enviarNovaPessoa.
	    if (listaPessoas != null && !listaPessoas.isEmpty()) {
	        return listaPessoas.get(0).getCodigo();
	    } else {
	        return null;
	    }
	}

	private String buscaUrlApi(Conexao conexao) {
	    return new ParameterSystemWebDAO(conexao).getParameterString(ParametroIntegracaoWebType.INTEGRACAO_WEB_URL_PRODUCAO);
	}
	
	/**
	 * Builds a filter array of field/operator/value triplets joined by "or". The first parameter
	 * ends up in the last triplet (documento14), so argument order differs from output order.
	 */
	public String getBody(String documento14, String documento11, String documento12) {
	    return "[\"documento11\",\"contains\",\"" + documento11 + "\",\"or\","
	            + "\"documento12\",\"contains\",\"" + documento12 + "\",\"or\","
	            + "\"documento14\",\"contains\",\"" + documento14 + "\"]";
	}
	
	/**
	 * The VO is built from the new model and the stored one. The stored one is null when codPessoa
	 * is null. The VO's code is used both in the endpoint path and as the integration reference.
	 */
	public PessoaRetornoSucessoVO atualizarPessoaContabilidade(PessoaScpModel pessoaModel, final String tpOrigem, final UUID idCliente, final Conexao conexao) {
	    PessoaScpModel pessoaOld = buscarPessoaExistente(pessoaModel.getCodPessoa(), idCliente);
	    PessoaWebVO pessoaVO = new PessoaWebVO(pessoaModel, pessoaOld);
	    final EntidadeModel entidade = new EntidadeDAO(conexao).getEntidade(buscaCliente(idCliente));
	    IntegradorWeb<PessoaWebVO, PessoaRetornoSucessoVO> integrador = new IntegradorWebBuilder<PessoaWebVO, PessoaRetornoSucessoVO>()
	            .headers(ConfiguraHeaderWsEnvioPessoa.obterHeaders(entidade.getEntidadeUuid(), entidade.getMunicipioClienteUuid())).conversorEntrada(new PessoaEnvioJsonConverter())
	            .conversorRetorno(new PessoaRetornoJsonConverter()).conexao(conexao)
	            .endpoint(buscaUrlApi(conexao) + String.format(URI_ATUALIZA_PESSOA, pessoaVO.getCodigo())).origem(tpOrigem).referencia(String.valueOf(pessoaVO.getCodigo())).build();
	    return integrador.atualizar(pessoaVO);
	}

	
	/**
	 * Sends to the plain /pessoa endpoint. The reference is the VO's code as text, which is "null"
	 * if the code is null.
	 */
	private PessoaRetornoSucessoVO enviarNovaPessoa(PessoaScpModel pessoaModel, final String tpOrigem, final UUID idCliente, final Conexao conexao) {
	    PessoaWebVO pessoaVO = new PessoaWebVO(pessoaModel);
	    final EntidadeModel entidade = new EntidadeDAO(conexao).getEntidade(buscaCliente(idCliente));
	    IntegradorWeb<PessoaWebVO, PessoaRetornoSucessoVO> integrador = new IntegradorWebBuilder<PessoaWebVO, PessoaRetornoSucessoVO>()
	            .headers(ConfiguraHeaderWsEnvioPessoa.obterHeaders(entidade.getEntidadeUuid(), entidade.getMunicipioClienteUuid())).conversorEntrada(new PessoaEnvioJsonConverter())
	            .conversorRetorno(new PessoaRetornoJsonConverter()).conexao(conexao)
	            .endpoint(buscaUrlApi(conexao) + URI_NOVA_PESSOA).origem(tpOrigem).referencia(String.valueOf(pessoaVO.getCodigo())).build();
	    return integrador.enviar(pessoaVO);
	}

	
	/**
	 * Maps a client UUID to the numeric id used to load EntidadeModel. A blank string such as "  "
	 * gives 0, "42" gives 42, and non-numeric text makes parseInt throw NumberFormatException.
	 */
	private int buscaCliente(UUID idCliente) {

		String urls = new ContaControlador().buscarIdClienteNoScaPorIdCliente(idCliente);
		if (urls.isBlank() || urls.isEmpty()) {
			return 0;
		}
		
		return Integer.parseInt(urls);
	}

	/**
	 * A FISICA person is returned unchanged. For any other type, the contador is looked up by name
	 * and phone and its code is stored on the PessoaJuridicaModel.
	 */
	private PessoaScpModel adicionarContadorSePessoaJuridica(PessoaScpModel pessoa, UUID idCliente) {
		if (pessoa.getTipoPessoa().equals(TipoPessoa.FISICA)) {
			return pessoa;
		}

		try (Conexao conexao = new Conexao(this.getUsuarioLogado(idCliente), true)) {

			PessoaJuridicaModel pj = pessoa.getPessoaJuridica();

			Integer codPessoaContador = new PessoaDAO(conexao)
					.buscarCodPessoaContadorPorNomeETelefone(pj.getNomeContador(), pj.getTelefoneContador());

			pj.setContadorCodigo(codPessoaContador);

		} catch (NonUniqueResultException e) {
			log.error("Não será integrado o contador devido à multiplicidade de registros.");
		}

		return pessoa;
	}

	public List<ScpWebParametroConfigValorVO> buscarParametrosScpWeb() {
		// Resolves the client id through the inherited getIdClienteTabela for the shared PARAMETRO
		// table.
		return buscarParametrosScpWeb(getIdClienteTabela(TabelasCompartilhadas.PARAMETRO));
	}
	
	public List<ScpWebParametroConfigValorVO> buscarParametrosScpWeb(final UUID idCliente) {
		// A null client returns a new empty list without opening a connection.
		if (idCliente == null) {
			return new ArrayList<>();
		}
		
		// Uses the injected session as connection user, not getUsuarioLogado(idCliente) as the
		// person methods do.
		try (Conexao conexao = new Conexao(this.sessaoJwt, true)) {
			
			final EntidadeModel entidade = new EntidadeDAO(conexao).getEntidade(buscaCliente(idCliente));
			
			// Filters on the entity's municipality UUID and asks for a count with take 10 and skip
			// 0, so only the first page of up to 10 values is read.
			final IntegradorWeb<Void, ScpWebRetornoVO<ScpWebParametroConfigValorVO>> integrador = new IntegradorWebBuilder<Void, ScpWebRetornoVO<ScpWebParametroConfigValorVO>>()
					.headers(ConfiguraHeaderWsEnvioPessoa.obterHeadersComExercicio(entidade))
					.conversorRetorno(new ParametroConfigValorConverter())
					.conexao(conexao)
					.endpoint(buscaUrlApi(conexao) + URI_PARAMETRO_CONFIG_VALOR)
					.adicionarFilter("customerMunicipalityUuid", "=", entidade.getMunicipioClienteUuid())
					.adicionarRequiCountTakeSkip(true, 10, 0)
					.origem(PessoaContabilidadeWebControlador.TP_ORIGEM_SCP)
					.build();
			
			final ScpWebRetornoVO<ScpWebParametroConfigValorVO> retornoPessoa = integrador.obterObjeto();
			
			return retornoPessoa.data();
		}
	}

	@Override
	public UsuarioLogado getUsuarioConexao() {
		return this.sessaoJwt;
	}

	/**
	 * Single constructor, through which Spring injects the session.
	 */
	public PessoaContabilidadeWebControlador(final TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}
}
