package br.com.seltebex.tramitacaoprocesso.view.infra;

import br.com.seltebex.autorizacao.util.jwt.SessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

/**
 * Sessão do usuário da requisição atual, lida do JWT da requisição (usuário, CPF, nome e cliente
 * por sistema). Bean de escopo de requisição atrás de um proxy, para ser injetado também em
 * singletons; sem token válido, o id do usuário é nulo.
 */
@Component
@RequestScope
public class TramitacaoProcessoSessaoJwt extends SessaoJwt implements UsuarioLogado {

	public TramitacaoProcessoSessaoJwt(HttpServletRequest request) {
		super(request);
	}

}
