/*
 * Endpoints under /alteracao-cadastral for registration-change processes: listing them, fetching
 * one, approving or rejecting it, and reading the blocking parameters. Process calls go through a
 * ProcessoControlador built per request from the inherited sessaoJwt. The parameter lookup instead
 * uses a ParametroScpControlador that is injected through the constructor and kept in a field.
 * Listing, fetching and the parameter read need read permission, and approval and rejection need
 * alter permission.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroScpControlador;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametrosScpBloqueioCadastroVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.AlteracaoCadastralFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alteracao-cadastral")
public class TramitacaoProcessoAlteracaoCadastralRest extends TramitacaoProcessoBaseRest {

	/**
	 * Set once in the constructor and reused by every call on this instance; unlike the
	 * per-request controllers, it is never given sessaoJwt.
	 */
	private final ParametroScpControlador parametroScpControlador;

	/**
	 * Spring supplies the ParametroScpControlador through this constructor because it is the only
	 * one.
	 */
	public TramitacaoProcessoAlteracaoCadastralRest(ParametroScpControlador parametroScpControlador) {
		super("TramitacaoProcessoAlteracaoCadastralRest");
		this.parametroScpControlador = parametroScpControlador;
	}

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public ProcessoFormularioListagem listar(Integer skip, Integer take, String sort, String filter) {
        // The leading true, false is what sets this listing apart from the /aceite one, which
        // passes false, null. Missing skip, take, sort or filter query parameters arrive here as
        // null.
        return new ProcessoControlador(sessaoJwt).listarProcessosTramitacao(true,false, false, skip,
                take, TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort), TramitacaoProcessoFilterConverter.convert(filter), request);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/{id}")
    public AlteracaoCadastralFormulario buscar(@PathVariable("id") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).buscarAlteracaoCadastral(idProcesso);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/aprovar/{id}")
    public EsMensagens aprovar(@PathVariable("id") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).aprovarAlteracaoCadastral(idProcesso);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/reprovar/{id}")
    public EsMensagens reprovar(@PathVariable("id") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).reprovarAlteracaoCadastral(idProcesso);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/parametros-bloqueio")
    public ParametrosScpBloqueioCadastroVO buscarParametroBloqueioCadastroPessoa() {
        // The method takes no input from the request, so its result depends only on what the
        // injected controller returns.
        return parametroScpControlador.buscarParametrosBloqueioSCPeSCPWeb();
    }
}
