package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Process listing under /cidadao for a logged-in user, as /externo/pesquisar.
 */
@RestController
@RequestMapping("/cidadao")
public class TramitacaoProcessoAcessoCidadao extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoAcessoCidadao() {
        super("TramitacaoProcessoAcessoCidadaoRest");
    }

    @GetMapping
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    public ProcessoFormularioListagem cadastrarUsuarioCidadao(ProcessoVO processoRequest, Integer skip, Integer take, String sort) {
        // This is the same listing call as /externo/pesquisar, and needs the same login. The sort
        // string is converted before it reaches the controller.
        return new ProcessoControlador(sessaoJwt).listarProcessosTramitacao(processoRequest, false, skip, take, TramitacaoProcessoSortConverter.convert(sort), null, request);
    }
}
