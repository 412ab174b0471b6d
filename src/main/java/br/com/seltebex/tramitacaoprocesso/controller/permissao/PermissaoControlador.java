package br.com.seltebex.tramitacaoprocesso.controller.permissao;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.endpointconta.ChamadorEndPointContaViaWs;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.autorizacao.util.permissao.VerificaPermissaoViaWs;
import br.com.seltebex.autorizacao.util.permissao.VerificarPermissaoFormulario;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

public class PermissaoControlador {

	private TramitacaoProcessoSessaoJwt sessaoJwt;
	/**
	 * Joined with nomeClassView to form the full class name, e.g. "classe.xyzView" becomes
	 * "br.com.seltebex.tramitacaoprocesso.view.classe.xyzView". The field is static and not
	 * final, so changing it affects every instance.
	 */
	private static String PREFIXONOMECLASSVIEW = "br.com.seltebex.tramitacaoprocesso.view.";

	public PermissaoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Verifica as permissões associadas ao usuário para um componente específico
	 * e retorna o valor 'true' se o usuário tiver permissão de acesso, caso
	 * contrário retorna 'false'.
	 * 
	 * @param nomeClassView - Nome da classe da view sem o nome do pacote em que
	 *                      está contida (ex:
	 *                      br.com.seltebex.tramitacaoprocesso.view.classe.xyzView,
	 *                      então o nomeClassView será classe.xyzView).
	 * @param request       - Dados relacionados.
	 * @param permissao     - Valor das constantes da enum NivelPermissao do pacote
	 *                      br.com.seltebex.autorizacao.util.constantes.
	 * 
	 * @return Verdadeiro se o usuário possuir a permissão solicitada para o
	 *         componente solicitado.
	 */
	public boolean verificarPermissaoUsuario(String nomeClassView, HttpServletRequest request,
			NivelPermissao permissao) {
		VerificarPermissaoFormulario formulario = new VerificarPermissaoFormulario();
		// This is outside any try, so a null user id is thrown to the caller instead of producing
		// false.
		formulario.setIdUsuario(this.sessaoJwt.getIdUsuario().toString());
		formulario.setNomeClasse(PREFIXONOMECLASSVIEW + nomeClassView);
		formulario.setNivelPermissaoSolicitada(permissao);

		String tokenJwt = TokenServico.getTokenString(request);
		formulario = new VerificaPermissaoViaWs().verificarPermissao(formulario, tokenJwt, null);

		// Any error message in the response denies access. Only a response with no errors grants
		// it.
		if (formulario.getEsMensagens().contemErro()) {
			return false;
		}

		return true;
	}

	/**
	 * Verifica se o usuário é administrador do sistema.
	 * 
	 * @param request - Dados relacionados.
	 * 
	 * @return Verdadeiro se o usuário for administrador do sistema.
	 */
	public boolean verificarSeEhAdministrador(HttpServletRequest request) {
		// Starts false so that every failure path (null inputs, blank body, exception) reports the
		// user as not an administrator.
		boolean admin = false;
		try {
			String tokenJwt = TokenServico.getTokenString(request);
			UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
			UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

			// Thrown only to reach the catch below, so the method returns false instead of
			// propagating the exception.
			if (tokenJwt == null || idCliente == null || idSistema == null) {
				throw new NullPointerException("As seguintes variáveis de referência são nulas: tokenJwt = "
						+ tokenJwt + ", idCliente = " + idCliente + ", idSistema = " + idSistema);
			}

			String endPoint = "usuario-administrador/" + idSistema.toString() + "/" + idCliente.toString();

			String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);

			if (json == null || json.isBlank()) {
				return admin;
			}

			// This is an exact, case-sensitive match, so "TRUE" or "true" with surrounding spaces
			// gives false.
			admin = json.equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return admin;
	}

	/**
	 * Verifica o nível de autoridade do usuário.
	 * 
	 * @param request - Dados relacionados.
	 * 
	 * @return Nível de autoridade do usuário.
	 */
	public NivelDeAutoridadePapel verificarNivelAutoridadeUsuario(HttpServletRequest request) {
		// Null means the authority is unknown: null inputs, a blank body, a failed call, or a body
		// that names no constant.
		NivelDeAutoridadePapel papel = null;
		try {
			String tokenJwt = TokenServico.getTokenString(request);
			UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
			UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

			if (tokenJwt == null || idCliente == null || idSistema == null) {
				throw new NullPointerException("As seguintes variáveis de referência são nulas: tokenJwt = "
						+ tokenJwt + ", idCliente = " + idCliente + ", idSistema = " + idSistema);
			}

			String endPoint = "nivel-autoridade-usuario/" + idSistema.toString() + "/" + idCliente.toString();

			String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);

			if (json == null || json.isBlank()) {
				return papel;
			}

			// valueOf needs the body to be exactly a constant name. Quotes or whitespace throw
			// IllegalArgumentException, which is caught below and leaves null.
			papel = NivelDeAutoridadePapel.valueOf(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return papel;
	}

	/**
	 * Verifica o nível de autoridade do usuário.
	 * 
	 * @param tokenJwt - JWT do usuário.
	 * @param idCliente - Id do cliente.
	 * 
	 * @return Nível de autoridade do usuário.
	 */
	public NivelDeAutoridadePapel verificarNivelAutoridadeUsuario(String tokenJwt, UUID idCliente) {
		// Same contract as the request-based overload, but the caller supplies the token and
		// client id.
		NivelDeAutoridadePapel papel = null;
		try {
			UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

			if (tokenJwt == null || idCliente == null || idSistema == null) {
				throw new NullPointerException("As seguintes variáveis de referência são nulas: tokenJwt = "
						+ tokenJwt + ", idCliente = " + idCliente + ", idSistema = " + idSistema);
			}

			String endPoint = "nivel-autoridade-usuario/" + idSistema.toString() + "/" + idCliente.toString();

			String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);

			if (json == null || json.isBlank()) {
				return papel;
			}

			papel = NivelDeAutoridadePapel.valueOf(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return papel;
	}

	/**
	 * Verifica o nível de autoridade do usuário.
	 * 
	 * @param tokenJwt - JWT do usuário.
	 * @param idCliente - Id do cliente.
	 * @param idUsuario - Id do usuário.
	 * 
	 * @return Nível de autoridade do usuário.
	 */
	public NivelDeAutoridadePapel verificarNivelAutoridadeUsuarioAcessoPublico(String tokenJwt, UUID idCliente, UUID idUsuario) {
		NivelDeAutoridadePapel papel = null;
		try {
			UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

			if (tokenJwt == null || idCliente == null || idSistema == null) {
				throw new NullPointerException("As seguintes variáveis de referência são nulas: tokenJwt = "
						+ tokenJwt + ", idCliente = " + idCliente + ", idSistema = " + idSistema);
			}

			// idUsuario is not part of the null check above. A null value throws at toString, is
			// caught, and returns null.
			String endPoint = "nivel-autoridade-usuario/" + idSistema.toString() + "/" + idCliente.toString() + "/" + idUsuario.toString();

			String json = new ChamadorEndPointContaViaWs().chamarWsViaGetNoConta(endPoint, tokenJwt, null);

			if (json == null || json.isBlank()) {
				return papel;
			}

			papel = NivelDeAutoridadePapel.valueOf(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return papel;
	}
}
