package br.com.seltebex.tramitacaoprocesso.view.infra;

import br.com.seltebex.autorizacao.util.jwt.SessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.CustomScopeConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.RequestScope;

/**
 * Sessão do usuário da requisição atual, lida do JWT da requisição (usuário, CPF, nome e cliente
 * por sistema). Bean de escopo de requisição atrás de um proxy, para ser injetado também em
 * singletons; sem token válido, o id do usuário é nulo. Fora de uma requisição (rotinas agendadas)
 * é uma sessão sem usuário, como LogControlador.inserirLogProcesso espera.
 */
@Component
@Scope(scopeName = TramitacaoProcessoSessaoJwt.ESCOPO, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class TramitacaoProcessoSessaoJwt extends SessaoJwt implements UsuarioLogado {

	static final String ESCOPO = "requisicaoOuSemUsuario";

	private static final TramitacaoProcessoSessaoJwt SEM_USUARIO = new TramitacaoProcessoSessaoJwt(null);

	public TramitacaoProcessoSessaoJwt(HttpServletRequest request) {
		super(request);
	}

	@Bean
	static CustomScopeConfigurer escopoRequisicaoOuSemUsuario() {
		CustomScopeConfigurer configurador = new CustomScopeConfigurer();
		configurador.addScope(ESCOPO, new RequestScope() {
			@Override
			public Object get(String nome, ObjectFactory<?> fabrica) {
				return RequestContextHolder.getRequestAttributes() == null ? SEM_USUARIO : super.get(nome, fabrica);
			}
		});
		return configurador;
	}

}
