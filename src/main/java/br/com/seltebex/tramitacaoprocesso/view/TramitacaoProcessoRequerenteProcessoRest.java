/*
 * Serves the public /requerente-processo routes for choosing a client, looking up people by
 * CPF/CNPJ, listing option values, and adding or removing requerentes on a process. Every handler
 * is AcessoPublico. Each call builds a fresh controller, and the two requerente overloads differ
 * only by an optional client id passed as the last argument.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.RequerenteVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/requerente-processo")
public class TramitacaoProcessoRequerenteProcessoRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoRequerenteProcessoRest() {
		super("TramitacaoProcessoRequerenteProcessoRest");
	}

	@AcessoPublico
	@GetMapping({ "/recuperar-cliente/{codEntidade}" })
	public String listar(@PathVariable("codEntidade") String codEntidade) {
		// When the session carries a user, the client comes from the session for the
		// TRAMITACAO_PROCESSO system and the codEntidade path value is ignored.
		if(sessaoJwt != null && sessaoJwt.getIdUsuario() != null) {
			// The raw token is read from the current request so it can be forwarded along with the
			// client id.
			String tokenJwt = TokenServico.getTokenString(request);
			return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
		}

		// Without a logged user, the path's codEntidade is used and no token is sent.
		return new ContaControlador().obterCliente(codEntidade, null);
	}

	@AcessoPublico
	@GetMapping({ "/tipo-pessoa" })
	public List<OpcaoParaSelect> listarTipoPessoa() {
		return TipoPessoa.getOpcoes();
	}

	@AcessoPublico
	@GetMapping({ "/estados" })
	public List<OpcaoParaSelect> listarEstados() {
		return EstadoBrasil.getOpcoes();
	}

	@AcessoPublico
	@GetMapping({ "/cidades/{uf}" })
	public List<OpcaoParaSelect> listarCidades(@PathVariable("uf") EstadoBrasil uf) {
		return new ComumControlador().listarCidadesPorEstado(uf);
	}

	@AcessoPublico
	@GetMapping({ "/pessoa/{cpfCnpj}" })
	public PessoaFormulario buscarPessoa(@PathVariable("cpfCnpj") String cpfCnpj) {
		// Sends a null client id; the overload below passes the one taken from the path.
		return new PessoaControlador(sessaoJwt).buscarPessoaScpPorCpfCnpj(cpfCnpj, null);
	}

	@AcessoPublico
	@GetMapping({ "/pessoa/{cpfCnpj}/{idCliente}" })
	public PessoaFormulario buscarPessoa(@PathVariable("idCliente") UUID idCliente, @PathVariable("cpfCnpj") String cpfCnpj) {
		return new PessoaControlador(sessaoJwt).buscarPessoaScpPorCpfCnpj(cpfCnpj, idCliente);
	}

	@AcessoPublico
    @PostMapping({"/adicionar-requerente/{id}"})
    public EsMensagens adicionarRequerente(@PathVariable("id") UUID idProcesso, @RequestBody RequerenteVO requerente) {
        // Same controller call as the route below, with a null client id.
        return new ProcessoControlador(sessaoJwt).adicionarRequerente(idProcesso, requerente, null);
    }

	@AcessoPublico
    @PostMapping({"/adicionar-requerente/{id}/{idCliente}"})
    public EsMensagens adicionarRequerenteAcessoExterno(@PathVariable("id") UUID idProcesso, @PathVariable("idCliente") UUID idCliente,@RequestBody RequerenteVO requerente) {
        return new ProcessoControlador(sessaoJwt).adicionarRequerente(idProcesso, requerente, idCliente);
    }

	@AcessoPublico
    @DeleteMapping({"/remover-requerente/{id}/{cpfCnpj}"})
    public EsMensagens removerRequerente(@PathVariable("id") UUID idProcesso, @PathVariable("cpfCnpj") String cpfCnpj) {
        // The requerente to remove is named by its cpfCnpj string; the third argument is always
        // null here.
        return new ProcessoControlador(sessaoJwt).removerRequerente(idProcesso, cpfCnpj, null);
    }

}
