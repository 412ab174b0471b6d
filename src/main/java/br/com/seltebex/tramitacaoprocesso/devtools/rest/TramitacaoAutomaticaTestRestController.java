/*
 * Registers a POST endpoint, active only under the "dev" profile with
 * devtools.tramitacao.automatica.test.enabled set to "true", that runs
 * OcorrenciaAutomaticaScheduler's routine for processes with an expired tramitation deadline on
 * demand.
 */
package br.com.seltebex.tramitacaoprocesso.devtools.rest;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.scheduler.retornoautomatico.OcorrenciaAutomaticaScheduler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Profile("dev")
@RestController
@RequestMapping("/dev/tools/processo")
@ConditionalOnProperty(name = "devtools.tramitacao.automatica.test.enabled", havingValue = "true")
public class TramitacaoAutomaticaTestRestController {

    private final OcorrenciaAutomaticaScheduler scheduler;

    @PostMapping("/tramitar")
    @AcessoPublico
    public void tramitar() {
        // Runs synchronously within the request thread, so the HTTP response completes only after
        // the routine finishes or throws.
        scheduler.retornarProcessosComPrazoTramitacaoVencido();
    }

    public TramitacaoAutomaticaTestRestController(OcorrenciaAutomaticaScheduler scheduler) {
        this.scheduler = scheduler;
    }
}
