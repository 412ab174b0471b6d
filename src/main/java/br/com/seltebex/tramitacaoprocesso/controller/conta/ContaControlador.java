/*
 * Acts as a Spring service that forwards the application's account, client, user, flag and
 * privacy-policy lookups to a remote account web service. Each public method builds an endpoint
 * path, sometimes with query text, parameters or a JSON body, and makes one GET, POST or PUT call
 * through a new ChamadorEndPointContaViaWs. It then turns a null or blank reply into a fixed
 * fallback such as "", "0", false, null or an empty list. The methods share no mutable state, and
 * most system-scoped calls use the TRAMITACAO_PROCESSO system id. Authenticated calls take the JWT
 * from the incoming request or from a caller-supplied string, and the others send a null token.
 */
package br.com.seltebex.tramitacaoprocesso.controller.conta;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.endpointconta.ChamadorEndPointContaViaWs;
import br.com.seltebex.autorizacao.util.endpointconta.ParametroRequest;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.FormularioCadastroUsuarioCidadaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.LoginCidadaoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.SistemaVO;
import br.com.seltebex.tramitacaoprocesso.controller.flag.FlagFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.log.UsuarioClienteVO;
import br.com.seltebex.tramitacaoprocesso.controller.local.ClienteVO;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ContaControlador {

    Logger logger = LoggerFactory.getLogger(ContaControlador.class);

	public ContaControlador() {
		
	}

	/**
	 * Gets the raw session JWT text the account service keeps under this id, or "" if the reply is
	 * null or blank; a null id throws NullPointerException before any call is made.
	 */
	public String recuperarTokenJwt(UUID id) {
		String endPoint = "sessaoJwt/"+id.toString();

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null,null);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	/**
	 * Sets this user's notice connection to closed (false) first, using the session JWT read from
	 * the request, and only then calls the remote logOff endpoint with the same request's token;
	 * the log-off reply is ignored.
	 */
	public void logOff(HttpServletRequest request) {
		new AvisoControlador(new TramitacaoProcessoSessaoJwt(request)).registrarConexaoAvisoUsuario(false, null);

		String tokenJwt = TokenServico.getTokenString(request);

		String endPoint = "logOff";

		new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
	}

	public String listarSistemas(HttpServletRequest request) {
		String tokenJwt = TokenServico.getTokenString(request);

		String endPoint = "listarSistemas";

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	/**
	 * Sends the given url as a query parameter named "url" through the four-argument GET overload,
	 * scoped to the TRAMITACAO_PROCESSO system id.
	 */
	public String listarClientesPorSistema(String url, HttpServletRequest request) {
		String tokenJwt = TokenServico.getTokenString(request);

		UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

		List<ParametroRequest> parametros = new ArrayList<>();

		ParametroRequest parametro = new ParametroRequest();
		parametro.setNome("url");
		parametro.setValor(url);

		parametros.add(parametro);

		String endPoint = "listar-clientes-por-sistema/" + idSistema.toString();

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null, parametros);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	/**
	 * Entry point of a three-step overload chain: this one fills in the default system id, the
	 * next one reads the JWT from the request, and the last one builds the path and makes the
	 * call.
	 */
	public String selecionarClientePorSistema(UUID idCliente, HttpServletRequest request) {
		UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

		return selecionarClientePorSistema(idCliente, idSistema, request);
	}

	public String selecionarClientePorSistema(UUID idCliente, UUID idSistema, HttpServletRequest request) {
		String tokenJwt = TokenServico.getTokenString(request);

		return selecionarClientePorSistema(idCliente, idSistema, tokenJwt);
	}

	/**
	 * Builds the path as system id then client id, for example
	 * "selecionarClientePorSistema/<idSistema>/<idCliente>"; both UUIDs must be non-null.
	 */
	public String selecionarClientePorSistema(UUID idCliente, UUID idSistema, String tokenJwt) {
		String endPoint = "selecionarClientePorSistema/"+idSistema.toString()+"/" + idCliente.toString();

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	/**
	 * Uses the same path prefix as the selection call but with only the client id and no token.
	 */
	public String buscaClientePorId(UUID idCliente){
		String endPoint = "selecionarClientePorSistema/" + idCliente.toString();

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	public String obterMenuPorSistema(HttpServletRequest request){
		String tokenJwt = TokenServico.getTokenString(request);

		UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

		String endPoint = "obterMenuPorSistema/"+idSistema.toString();

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	public String usuarioSistema(UUID idCliente, Integer pagina, Integer quantidade, HttpServletRequest request){
		String tokenJwt = TokenServico.getTokenString(request);

		UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

		String endPoint = "usuarios/usuario-sistema/todos/" + idCliente.toString() + "/"+idSistema.toString() + "/" + pagina.toString() + "/" + quantidade.toString();

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	public String configuracaoEmail(UUID idCliente,HttpServletRequest request){
		String tokenJwt = TokenServico.getTokenString(request);

		String endPoint = "configuracao-envio-email/"+idCliente.toString();

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	public String dataUsuario(HttpServletRequest request)
	{
		String tokenJwt = TokenServico.getTokenString(request);

		String endPoint = "usuarios/usuario-data";

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Looks a client up by the given entity code with a caller-supplied token; codEntidade is
	 * appended as-is, so a null value becomes the text "null" in the path.
	 */
	public String obterCliente(String codEntidade, String tokenJwt)
	{
		String endPoint = "cliente/cliente-por-idnosca/"+ codEntidade;

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	public String obterNomeCliente(UUID idCliente)
	{
		String endPoint = "nome-cliente-por-idcliente/"+ idCliente.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	public String obterNomeUsuario(UUID idUsuario)
	{
		String endPoint = "usuarios/nome-usuario-por-idusuario/"+ idUsuario.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	public String obterCpfPorIdUsuario(UUID idUsuario)
	{
		String endPoint = "usuarios/cpf-por-idusuario/"+ idUsuario.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	public String obterCodPessoaUsuario(UUID idUsuario)
	{
		String endPoint = "usuarios/cod-pessoa-por-idusuario/"+ idUsuario.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	public String obterUsuario(UUID idUsuario, HttpServletRequest request)
	{
		String tokenJwt = TokenServico.getTokenString(request);
		String endPoint = "usuarios/"+ idUsuario.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);

		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Boolean.parseBoolean returns true only for the text "true", ignoring case, so any other
	 * non-blank reply gives false, the same as an empty one.
	 */
	public boolean verificaSeUsuarioCidadao(UUID idUsuario)
	{
		String endPoint = "usuarios/verifica-usuario-cidadao/"+ idUsuario.toString();
		String resposta = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (resposta != null && !resposta.isBlank())
		{
			return Boolean.parseBoolean(resposta);
		}
		else
		{
			//retornou vazio
			return false;
		}
	}

	public String buscaCPFUsuarioPorIdUsuario(UUID idUsuario)
	{
		String endPoint = "usuarios/cpf-usuario/"+idUsuario.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);
		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Deserializes the reply as an array of SistemaVO; Arrays.asList gives a fixed-size list, so
	 * callers cannot add to or remove from it, while the empty branch returns a resizable
	 * ArrayList.
	 */
	public List<SistemaVO> obterSistemas(String tokenJwt)
	{
		String endPoint = "listarSistemas";

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank())
		{
			List<SistemaVO> list = Arrays.asList(new Gson().fromJson(json, SistemaVO[].class));
			return list;
		}
		else
		{
			return new ArrayList<SistemaVO>();
		}
	}

	/**
	 * Same parsing and fallbacks as obterSistemas, but against the endpoint that lists systems
	 * without a login; the token is still passed through when given.
	 */
	public List<SistemaVO> obterSistemasSemLogin(String tokenJwt)
	{
		String endPoint = "listarSistemasSemLogin";

		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank())
		{
			List<SistemaVO> list = Arrays.asList(new Gson().fromJson(json, SistemaVO[].class));
			return list;
		}
		else
		{
			return new ArrayList<SistemaVO>();
		}
	}

	public String obterUrlInstanciaEProcessosCliente(UUID idCliente)
	{
		// The system id is joined through string concatenation, which calls UUID.toString, so the
		// path ends with the hyphenated UUID text.
		String endPoint = "/cliente/url-instancia-por-sistema/" + idCliente.toString() + "/" + SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);
		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	public String obterPoliticaPorIdPolitica(UUID idPolitica)
	{
		String endPoint = "protecao-dados/politica/"+idPolitica.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);
		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	public String obterPoliticas()
	{
		String endPoint = "protecao-dados/politica";
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);
		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	public String obterLinksAcessoExternoEProcesso(UUID idCliente)
	{
		String endPoint = "cliente/link-externo-eprocesso/" + idCliente.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);
		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Returns null when the service sends nothing, so callers must check for null before using the
	 * id.
	 */
	public UUID buscarIdUsuarioPorIdClienteEIdSistemaECpf(UUID idCliente, UUID idSistema, String cpf)
	{
		String endPoint = "usuarios/id-usuario/" + idCliente.toString() + "/" + idSistema.toString()+ "/" + cpf;
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (json != null && !json.isBlank())
		{
			// remove as aspas da string JSON antes de converter
			json = json.replace("\"", "");
			return UUID.fromString(json);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Unlike most lookups here, an empty reply maps to "0" rather than "", so callers test for "0"
	 * to detect a missing id.
	 */
	public String buscarIdClienteNoScaPorIdCliente(UUID idCliente)
	{
		String endPoint = "cliente/id-sca/" + idCliente.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "0";
		}
	}
	
	/**
	 * Serializes the whole form with Gson as the POST body and returns the raw reply, or "0" when
	 * it is null or blank.
	 */
	public String criarUsuarioCidadaoEProcessos(FormularioCadastroUsuarioCidadaoVO formulario
				, UUID idCliente, String tokenJwt)
	{
		String jsonInputString = new Gson().toJson(formulario);
		String endPoint = "criar-usuario-cidadao-eprocessos/" + idCliente.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaPostOuPutNoConta(endPoint, tokenJwt, jsonInputString, "POST");
		
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "0";
		}
	}
	
	/**
	 * Gives three outcomes: null when the reply is empty, true only when it equals exactly "S"
	 * (case-sensitive), and false for any other text.
	 */
	public Boolean verificarBloqueioUsuario(UUID idUsuario)
	{
		String endPoint = "usuarios/bloqueado/" + idUsuario.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (json != null && !json.isBlank())
		{
			return json.equals("S");
		}
		else
		{
			return null;
		}
	}
	
	public String buscarDadosBasicosUsuarioLogPorIdClienteEIdSistemaCpf(UUID idCliente, UUID idSistema, String cpf)
	{
		String endPoint = "usuarios/dados-basicos-usuario-log/" + idCliente.toString() + "/" + idSistema.toString()+ "/" + cpf;
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);
		if (json != null && !json.isBlank())
		{
			return json;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Sends the login form as a PUT body with no token, since the user has no session yet, and
	 * returns the raw reply or "".
	 */
	public String login(LoginCidadaoFormulario formulario)
	{
		String jsonInputString = new Gson().toJson(formulario);
		String endPoint = "validarLogin";

		String json = new ChamadorEndPointContaViaWs().chamarWsViaPostOuPutNoConta(endPoint, null, jsonInputString, "PUT");
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	/**
	 * Sends the form's fields as GET request parameters through toParametroRequestList rather than
	 * as a body; a null formulario throws NullPointerException.
	 */
	public String obterPapelCidadaoEProcessos(FormularioCadastroUsuarioCidadaoVO formulario, UUID idCliente, String tokenJwt)
	{
		String endPoint = "papeis/papel-cidadao-eprocessos/" + idCliente.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null, formulario.toParametroRequestList());

		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

	/**
	 * The CPF goes straight into the path; as in the other boolean checks, only a reply of "true"
	 * (any case) yields true.
	 */
	public boolean verificaSeUsuarioAceitaEmailEncaminhado(String cpf)
	{
		String endPoint = "usuarios/recebe-email-encaminhado/"+ cpf;
		String resposta = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (resposta != null && !resposta.isBlank()) {
			return Boolean.parseBoolean(resposta);
		} else {
			//retornou vazio
			return false;
		}
	}
	/**
	 * Builds the query by plain concatenation; the UUIDs are written in their toString form, and a
	 * null one appears as the text "null".
	 */
	public boolean verificaFlag(UUID idUsuario, String flagDescricao, UUID idCliente){
		String endPoint = "flag?flagDescricao="+flagDescricao+"&idUsuario="+idUsuario+"&idCliente="+idCliente;
		String resposta = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null);

		if (resposta != null && !resposta.isBlank()) {
			return Boolean.parseBoolean(resposta);
		} else {
			//retornou vazio
			return false;
		}
	}
	/**
	 * Variant of verificaFlag for a logged-in caller: the user comes from the token, so only the
	 * flag description and client id go into the query.
	 */
	public boolean buscaFlagLogado(String flagDescricao, String tokenJwt, UUID idCliente){
		String endPoint = "flag/logado?flagDescricao="+flagDescricao+"&idCliente="+idCliente;
		String resposta = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);

		if (resposta != null && !resposta.isBlank()) {
			return Boolean.parseBoolean(resposta);
		} else {
			//retornou vazio
			return false;
		}
	}

	/**
	 * Gson serializes new Object() as "{}", which becomes the PUT body; the flag enum's toString
	 * value forms a path segment.
	 */
	public String alterarFlagEncaminhaEmail(SimNao flag, UUID idUsuario, String tokenJwt){
		final String formularioVazio = new Gson().toJson(new Object());
		String endPoint = "usuarios/alterar-flag-encaminha-email/"+flag+"/"+idUsuario;
		String resposta = new ChamadorEndPointContaViaWs().chamarWsViaPostOuPutNoConta(endPoint, tokenJwt, formularioVazio, "PUT");

		// Only null is replaced here, so a blank reply is returned unchanged, unlike the blank
		// checks in the other methods.
		if(resposta != null){
			return resposta;
		} else {
			return "";
		}
	}
	/**
	 * Puts the new flag value in the path and the description and client id in the query, and
	 * sends a freshly built FlagFormulario as the PUT body.
	 */
	public FlagFormulario alterarFlag(SimNao flag, String flagDescricao, String tokenJwt, UUID idCliente){
		String endPoint = "flag/"+flag+"?flagDescricao="+flagDescricao+"&idCliente="+idCliente;
		FlagFormulario flagFormulario = new FlagFormulario();
		String flagFormularioJson= new Gson().toJson(flagFormulario);
		// Gson.fromJson returns null for a null reply, so this method returns null both when the
		// call yields nothing and when the parsed body is null.
		flagFormulario=new Gson().fromJson(new ChamadorEndPointContaViaWs().chamarWsViaPostOuPutNoConta(endPoint, tokenJwt, flagFormularioJson, "PUT"), FlagFormulario.class);
		if(flagFormulario != null){
			return flagFormulario;
		} else {
			return null;
		}
	}

	/**
	 * The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson builds
	 * UsuarioClienteVO objects rather than plain maps.
	 */
	public List<UsuarioClienteVO> buscarUsuariosPorFlagAtiva(String idCliente, String flagDescricao){
		String endPoint = "flag/usuario?flagDescricao="+flagDescricao+"&idCliente="+idCliente;
		Type listType = new TypeToken<ArrayList<UsuarioClienteVO>>(){}.getType();
		List<UsuarioClienteVO> usuarioVos = new ArrayList<UsuarioClienteVO>();
		// This assignment replaces the empty list created above, so a null reply leads to a null
		// return rather than an empty list.
		usuarioVos = new Gson().fromJson(new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, null, null), listType);
		if(usuarioVos != null){
			return usuarioVos;
		} else {
			return null;
		}
	}

	/**
	 * Wraps the id list in a ParametroRequestList and POSTs it as JSON, then parses the reply as a
	 * ClienteVO list; a null reply gives null.
	 */
	public List<ClienteVO> buscarClienteTramitaEntreEntidade(List<UUID> idClientes){
		ParametroRequestList parametro = new ParametroRequestList(idClientes);
		String jsonInput = new Gson().toJson(parametro);
		String endPoint = "cliente/buscarClientes";
		Type listType = new TypeToken<ArrayList<ClienteVO>>(){}.getType();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaPostOuPutNoConta(endPoint,null,jsonInput,"POST");
		List<ClienteVO> clientes = new Gson().fromJson(json, listType);
		if(clientes != null){
			return clientes;
		} else {
			return null;
		}
	}

	/**
	 * Same system-scoped user listing as usuarioSistema but without page segments, so the path
	 * ends at the system id.
	 */
	public String usuariosPorSistemaSemPaginacao(UUID idCliente, HttpServletRequest request){
		String tokenJwt = TokenServico.getTokenString(request);
		UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();
		String endPoint = "usuarios/usuario-sistema/sem-paginacao/" + idCliente.toString() + "/" + idSistema.toString();
		String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);
		if (json != null && !json.isBlank()) {
			return json;
		} else {
			return "";
		}
	}

}
