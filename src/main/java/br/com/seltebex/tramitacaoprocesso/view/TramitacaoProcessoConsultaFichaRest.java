/*
 * Publicly serves process data and PDF ficha downloads under /consulta-ficha. Each lookup has one
 * overload without a client id and one taking idCliente from the path. Lookups build a
 * ProcessoControlador per call from the session and current request. PDF generation goes to the
 * injected ConsultaPdfFichaControlador, which writes into the servlet response.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ConsultaProcessoFormularioListagemFicha;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaPdfFichaControlador;

import jakarta.servlet.http.HttpServletResponse;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/consulta-ficha")
public class TramitacaoProcessoConsultaFichaRest extends TramitacaoProcessoBaseRest {
    /**
     * Injected once and shared by both PDF endpoints.
     */
    private final ConsultaPdfFichaControlador consultaPdfFichaControlador;

    public TramitacaoProcessoConsultaFichaRest(ConsultaPdfFichaControlador consultaPdfFichaControlador) {
        super("TramitacaoProcessoConsultaFichaRest");
        this.consultaPdfFichaControlador = consultaPdfFichaControlador;
    }

    @AcessoPublico
    @GetMapping("/{id}")
    public ProcessoFormulario buscar(@PathVariable("id") UUID idProcesso) {
        // Only the process id, the request and false are given; the other five arguments are null,
        // including the sixth, where the overload below passes idCliente.
        return new ProcessoControlador(sessaoJwt)
                .buscar(idProcesso, null, null, null, null, null,request, false);
    }

    @AcessoPublico
    @GetMapping("/{id}/{idCliente}")
    public ProcessoFormulario buscar(@PathVariable("id") UUID idProcesso, @PathVariable UUID idCliente ) {
        // Identical to the single-id lookup except that idCliente fills the sixth argument.
        return new ProcessoControlador(sessaoJwt)
                .buscar(idProcesso, null, null, null, null,idCliente,request, false);
    }

    @AcessoPublico
    @PostMapping("/consulta-entrada-pdf/{idProcesso}")
    public void gerarJasperPDF(@RequestBody ConsultaProcessoFormularioListagemFicha formulario, HttpServletResponse response){
        consultaPdfFichaControlador.downloadFichaPdf(formulario, response, null);
    }

    @AcessoPublico
    @PostMapping("/consulta-entrada-pdf/{idProcesso}/{idCliente}")
    public void gerarJasperPDF(@RequestBody ConsultaProcessoFormularioListagemFicha formulario, HttpServletResponse response, @PathVariable UUID idCliente){
        // Same download as above, with the path idCliente forwarded instead of null.
        consultaPdfFichaControlador.downloadFichaPdf(formulario, response, idCliente);
    }
}
