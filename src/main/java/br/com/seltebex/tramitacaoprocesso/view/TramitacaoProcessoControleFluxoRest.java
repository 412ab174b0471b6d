/*
 * Logged-in endpoints under /controle-fluxo that list processes in routing and build the flow
 * chart for one process. Each call creates a controller from the inherited sessaoJwt.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.controle.fluxo.ControleFluxoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.controle.fluxo.ControleFluxoFormulario;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/controle-fluxo")
public class TramitacaoProcessoControleFluxoRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoControleFluxoRest() {
        super("TramitacaoProcessoControleFluxoRest");
    }

    /**
     * Requires LOGADO_PODE_LER.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public ProcessoFormularioListagem listar(Integer skip, Integer take, String sort, String filter) {
        // Uses the general-search sort conversion and the plain filter converter, not the combo
        // form. The fixed arguments true, null and false are passed with the raw request.
        return new ProcessoControlador(sessaoJwt).listarProcessosTramitacao(true, null, false, skip, take, TramitacaoProcessoSortConverter.convertPesquisaGeral(sort), TramitacaoProcessoFilterConverter.convert(filter), request);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/{id}")
    public ControleFluxoFormulario montarControleFluxo(@PathVariable("id") UUID idProcesso) {
        // Builds the chart data for one process id.
        return new ControleFluxoControlador(sessaoJwt).montarGrafico(idProcesso);
    }

}
