/*
 * Serves /config-email: reading and saving the e-mail configuration, option lists for selects, and
 * a client lookup. Most endpoints delegate straight to ConfiguracaoEmailService, injected through
 * the constructor. Two endpoints are marked @AcessoPublico and take the entity or client from the
 * path instead of a session: the reCAPTCHA site key lookup and the reCAPTCHA check.
 * recuperarCliente is the only method here that touches the session and request fields inherited
 * from the base class.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.ConfiguracaoEmailFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.ConfiguracaoEmailService;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.ValidacaoRecaptchaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.front.OpcaoParaSelect;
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
@RequestMapping("/config-email")
public class TramitacaoProcessoConfiguracaoEmailRest extends TramitacaoProcessoBaseRest {

    /**
     * Injected once through the constructor and shared by every request this controller handles.
     */
    private final ConfiguracaoEmailService configuracaoEmailService;

    public TramitacaoProcessoConfiguracaoEmailRest(ConfiguracaoEmailService configuracaoEmailService) {
        super("TramitacaoProcessoConfiguracaoEmailRest");
        this.configuracaoEmailService = configuracaoEmailService;
    }

    /**
     * Loaded with no argument from the request, so which configuration is returned is up to the
     * service.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public ConfiguracaoEmailFormulario buscar() {
        return configuracaoEmailService.buscar();
    }

    /**
     * The entity code comes from the path because the caller has no session here. The result
     * reuses the full form type.
     */
    @AcessoPublico
    @GetMapping("/recuperar-site-key/{codEntidade}")
    public ConfiguracaoEmailFormulario recuperarRecaptchaSiteKey(@PathVariable Integer codEntidade) {
        return configuracaoEmailService.recuperarRecaptchaSiteKey(codEntidade);
    }

    /**
     * Saving requires alter rights, one level above reading, and returns messages rather than the
     * saved form.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PostMapping
    public EsMensagens gravar(@RequestBody ConfiguracaoEmailFormulario formulario) {
        return configuracaoEmailService.gravar(formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/combo-protocolos-seguranca")
    public List<OpcaoParaSelect> comboProtocoloSeguranca() {
        return configuracaoEmailService.retornarListaProtocoloSeguranca();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/listar-sim-nao")
    public List<OpcaoParaSelect> listarSimNao() {
        // The yes/no options come from the SimNao model directly, not from the service.
        return SimNao.getOpcoes();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/recuperar-cliente")
    public String recuperarCliente() {
        // Returns an empty string when there is no session or it has no user id, so the account
        // lookup is never called without a user.
        if (sessaoJwt == null || sessaoJwt.getIdUsuario() == null) {
            return "";
        }

        // The raw token is read from the current request and handed to the account lookup along
        // with the client id.
        var tokenJwt = TokenServico.getTokenString(request);
        // The client id is the one stored for the TRAMITACAO_PROCESSO system, sent as text.
        return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
    }

    @AcessoPublico
    @GetMapping("/valida-recaptcha/{reaptchaFormResponse}/{idCliente}")
    public ValidacaoRecaptchaFormulario validaRecaptcha(@PathVariable String reaptchaFormResponse,
                                                        @PathVariable UUID idCliente) {
        return configuracaoEmailService.validaRecaptcha(reaptchaFormResponse, idCliente);
    }
}
