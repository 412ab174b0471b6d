/*
 * Part of the working replacement of the maker's authorization library (not available), written
 * from its callers: enforces @AcessoPublico / @RequerPermissao on every handler method.
 * - @AcessoPublico: passes.
 * - @RequerPermissao without a valid token: 401.
 * - @RequerPermissao(permissao = LOGADO): a valid token is enough.
 * - a higher level: the account server is asked (VerificaPermissaoViaWs) whether the token's user
 *   holds it on the handler's REST class (fully qualified name, as PermissaoControlador asks);
 *   403 when it refuses.
 * Handlers with neither annotation (Spring's own, e.g. /error) pass.
 * Registered by AutorizacaoAutoConfiguracao.
 */
package br.com.seltebex.autorizacao.util.permissao;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;

import com.auth0.jwt.interfaces.DecodedJWT;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

public class VerificadorPermissaoInterceptor implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		if (!(handler instanceof HandlerMethod metodo) || metodo.hasMethodAnnotation(AcessoPublico.class)) {
			return true;
		}
		RequerPermissao requerPermissao = metodo.getMethodAnnotation(RequerPermissao.class);
		if (requerPermissao == null) {
			return true;
		}
		String token = TokenServico.getTokenString(request);
		DecodedJWT jwt = TokenServico.verificarToken(token);
		if (jwt == null || jwt.getSubject() == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return false;
		}
		if (requerPermissao.permissao() == NivelPermissao.LOGADO) {
			return true;
		}
		VerificarPermissaoFormulario formulario = new VerificarPermissaoFormulario();
		formulario.setIdUsuario(jwt.getSubject());
		formulario.setNomeClasse(metodo.getBeanType().getName());
		formulario.setNivelPermissaoSolicitada(requerPermissao.permissao());
		formulario = new VerificaPermissaoViaWs().verificarPermissao(formulario, token, null);
		if (formulario.getEsMensagens().contemErro()) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}
		return true;
	}
}
