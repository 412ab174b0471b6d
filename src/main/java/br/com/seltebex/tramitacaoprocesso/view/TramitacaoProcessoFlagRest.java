/*
 * Reads and changes per-user flags under /flag, each method resolving the client for the shared
 * PESSOA table from the injected session before calling the account controller. The class does not
 * extend the base REST class; it takes the session by field injection and casts it in every
 * method, so the bean must be a TramitacaoProcessoSessaoJwt or each call throws
 * ClassCastException. The read endpoints identify the user by an explicit id or by a token in the
 * path, and the write endpoint needs a logged-in caller.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.SessaoJwt;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.flag.FlagFormulario;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/flag")
public class TramitacaoProcessoFlagRest {

	@Autowired
	private SessaoJwt sessaoJwt;
	
	@AcessoPublico
	@GetMapping()
	public boolean buscarflag(String idUsuario, String flagDescricao) {
		 TramitacaoProcessoSessaoJwt sessaoJwt = (TramitacaoProcessoSessaoJwt) this.sessaoJwt;
		// The client id is resolved per call from the session for the PESSOA table, so each flag
		// is read in the scope of the caller's client.
		UUID idcliente = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		// idUsuario and flagDescricao have no annotation and bind from query parameters; a missing
		// idUsuario makes UUID.fromString throw NullPointerException, and a malformed one makes it
		// throw IllegalArgumentException.
		return new ContaControlador().verificaFlag(UUID.fromString(idUsuario), flagDescricao,idcliente);
	}

	@AcessoPublico
	@GetMapping(value = "/logado/{tokenJwt}")
	public boolean buscarflagLogado(String flagDescricao, @PathVariable("tokenJwt") String tokenJwt) {
		 TramitacaoProcessoSessaoJwt sessaoJwt = (TramitacaoProcessoSessaoJwt) this.sessaoJwt;
		UUID idcliente = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		// The user is identified by the token in the path rather than by an id, and the controller
		// receives the token string as given.
		return new ContaControlador().buscaFlagLogado(flagDescricao, tokenJwt, idcliente);
	}
	
	/**
	 * Metodo destinado para o usarios logado
	 * @return flag do usuario logado
	 */
	@RequerPermissao(permissao = NivelPermissao.LOGADO)
	@PutMapping(value="/{flag}/{tokenJwt}")	
	public FlagFormulario alterarFlagPendencias(String flagDescricao,@PathVariable("flag")SimNao flag,@PathVariable("tokenJwt") String tokenJwt) {
		 // The flag path segment must match a SimNao constant name such as N; flagDescricao still
		 // comes from a query parameter, and the token, like the read endpoint's, travels in the
		 // path.
		 TramitacaoProcessoSessaoJwt sessaoJwt = (TramitacaoProcessoSessaoJwt) this.sessaoJwt;
		UUID idcliente = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		return new ContaControlador().alterarFlag(flag, flagDescricao, tokenJwt, idcliente);
	}
}
