/*
 * Serves the process satisfaction survey under /pesquisa-satisfacao: reading the question list,
 * storing a submitted answer form for one process, and resolving the client. Every endpoint is
 * marked AcessoPublico, so the inherited sessaoJwt may be absent or carry no user. Each call
 * builds a new PesquisaControlador or ContaControlador from it.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao.PerguntaPesquisaVO;
import br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao.PesquisaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao.RespostaFormulario;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pesquisa-satisfacao")
public class TramitacaoProcessoPesquisaSatisfacaoProcessoRest extends TramitacaoProcessoBaseRest
{
	public TramitacaoProcessoPesquisaSatisfacaoProcessoRest()
	{
		super("TramitacaoProcessoPesquisaSatisfacaoProcessoRest");
	}

	@AcessoPublico
	@GetMapping
	public List<PerguntaPesquisaVO> listarPerguntas()
	{
		// Loads the questions with null as the client; the variant below passes a client id from
		// the path.
		return new PesquisaControlador(this.sessaoJwt).carregarListaPerguntas(null);
	}

	@AcessoPublico
	@GetMapping("/{idCliente}")
	public List<PerguntaPesquisaVO> listarPerguntas(@PathVariable("idCliente") UUID idCliente)
	{
		// Same question list, filtered by the client id from the path.
		return new PesquisaControlador(this.sessaoJwt).carregarListaPerguntas(idCliente);
	}

	@AcessoPublico
	@PostMapping("/{idProcesso}")
	public EsMensagens cadastrar(@PathVariable("idProcesso") UUID idProcesso, @RequestBody RespostaFormulario formulario)
	{
		// The answers arrive as a JSON body bound to RespostaFormulario and are stored against the
		// process id from the path. The returned EsMensagens carries the outcome messages.
		return new PesquisaControlador(this.sessaoJwt).cadastrar(idProcesso, formulario);
	}

	@AcessoPublico
	@GetMapping(value = "/recuperar-cliente/{codEntidade}")
	public String listar(@PathVariable("codEntidade") String codEntidade)
	{
		// Uses the same branching as the general search's client lookup, but on a public route. A
		// session with a user id resolves the client from the session and token; otherwise the
		// path code is used without a token.
		if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null)
		{
			String tokenJwt = TokenServico.getTokenString(this.request);

			// Usuario logado: obtem o cliente da sessao
			return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
		}
		else
		{
			return new ContaControlador().obterCliente(codEntidade, null);
		}
	}
}
