/*
 * Serves public endpoints under /esqueci-processo that look up a process by document number and
 * exercise, optionally narrowed to a client id, plus a lookup of a client record. Each call builds
 * a fresh controller from the inherited session, so nothing is kept between requests. The client
 * lookup takes one of two paths: a logged-in session overrides the path code with its own client
 * id and forwards the request token, while an anonymous caller is served by the path code alone
 * with no token.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoControlador;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/esqueci-processo")
public class TramitacaoProcessoEsqueciProcessoRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoEsqueciProcessoRest() {
		super("TramitacaoProcessoEsqueciProcessoRest");
	}

	@AcessoPublico
	@PostMapping(value = "/{cpfCnpj}/{exercicio}")
	public EsMensagens buscar(
			@PathVariable("exercicio") Integer exercicio, 
			@PathVariable("cpfCnpj") String cpfCnpj) {
		// Path variables bind by name, so the parameter order need not follow the URL: POST
		// /esqueci-processo/123/9 gives cpfCnpj "123" and exercicio 9.
		return new ConsultaProcessoControlador(sessaoJwt).buscar(exercicio, cpfCnpj);
	}

	@AcessoPublico
	@PostMapping(value = "/{cpfCnpj}/{exercicio}/{idCliente}")
	public EsMensagens buscar(
			@PathVariable("idCliente") UUID idCliente,
			@PathVariable("exercicio") Integer exercicio, 
			@PathVariable("cpfCnpj") String cpfCnpj) {		
		// idClienteclass segment must parse as a UUID; Spring rejects a malformed value before
		// this method runs.
		return new ConsultaProcessoControlador(sessaoJwt).buscar(exercicio, cpfCnpj, idCliente);
	}
	
	@AcessoPublico
	@GetMapping(value = "/recuperar-cliente/{codEntidade}")
	public String listar(@PathVariable("codEntidade") String codEntidade) {
		//Usuario logado: consulta o cliente da sessao com o token da requisicao
		if (this.sessaoJwt != null && this.sessaoJwt.getIdUsuario() != null) {
			// Logged-in branch: the codEntidade path value is ignored, and the client id comes
			// from the session for the process-handling system id; the raw token is passed along
			// with it.
			String tokenJwt = TokenServico.getTokenString(request);
			return new ContaControlador().
					obterCliente(this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
		}
		// Anonymous branch: both a null session and a session without a user id land here, and the
		// lookup runs on the path code with a null token.
		return new ContaControlador().obterCliente(codEntidade, null);
	}
	
}
