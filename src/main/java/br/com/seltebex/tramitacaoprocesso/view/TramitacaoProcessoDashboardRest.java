/*
 * Logged-in dashboard endpoints that turn a year-month path value into a start and end timestamp
 * and ask DashboardControlador for process counts by status or by type. All three handlers derive
 * the range the same way and differ only in the controller call and the optional characteristic
 * filter.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.dashboard.DashboardControlador;
import br.com.seltebex.tramitacaoprocesso.controller.dashboard.ProcessoStatusVO;
import br.com.seltebex.tramitacaoprocesso.controller.dashboard.ProcessoTipoVO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler requires only NivelPermissao.LOGADO.
 */
@RestController
@RequestMapping(value = "/dashboard")
public class TramitacaoProcessoDashboardRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoDashboardRest() {
        super("TramitacaoProcessoDashboardRest");
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping(value = "/processo-status/{periodo}")
    public List<ProcessoStatusVO> buscarProcessoStatus(@PathVariable("periodo") String periodo) {
        // The periodo value is read as yyyyMM. For example, "202403" becomes "2024-03-01". Any
        // characters after the sixth are ignored, and a value shorter than six characters makes
        // substring throw StringIndexOutOfBoundsException.
        final String data = periodo.substring(0, 4) + "-" + periodo.substring(4, 6) + "-01";
        final Timestamp dataInicio = new Timestamp(TreatDate.getDate(data, "yyyy-MM-dd").getTime());
        // The end of the range comes from TreatDate.ajustarParaOUltimoDiaDoMes applied to the
        // start, and both are turned into Timestamp through getTime.
        final Timestamp dataFinal = new Timestamp(TreatDate.ajustarParaOUltimoDiaDoMes(dataInicio).getTime());
        // The tipo argument is null here, and the request is passed along as well.
        return new DashboardControlador(sessaoJwt).buscarProcessosPorStatus(dataInicio, dataFinal, null, request);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping(value = "/processo-tipo/{periodo}")
    public List<ProcessoTipoVO> buscarProcessoTipo(@PathVariable("periodo") String periodo) {
        final String data = periodo.substring(0, 4) + "-" + periodo.substring(4, 6) + "-01";
        final Timestamp dataInicio = new Timestamp(TreatDate.getDate(data, "yyyy-MM-dd").getTime());
        final Timestamp dataFinal = new Timestamp(TreatDate.ajustarParaOUltimoDiaDoMes(dataInicio).getTime());
        // The by-type query takes only the date range, with no request or characteristic.
        return new DashboardControlador(sessaoJwt).buscarProcessosPorTipo(dataInicio, dataFinal);
    }

    /**
     * This is the same status query narrowed by a TipoCaracteristica bound from the path.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping(value = "/processo-status/{periodo}/{tipo}")
    public List<ProcessoStatusVO> buscarProcessoStatus(@PathVariable("periodo") String periodo, @PathVariable("tipo") TipoCaracteristica tipo) {
        final String data = periodo.substring(0, 4) + "-" + periodo.substring(4, 6) + "-01";
        final Timestamp dataInicio = new Timestamp(TreatDate.getDate(data, "yyyy-MM-dd").getTime());
        final Timestamp dataFinal = new Timestamp(TreatDate.ajustarParaOUltimoDiaDoMes(dataInicio).getTime());
        return new DashboardControlador(sessaoJwt).buscarProcessosPorStatus(dataInicio, dataFinal, tipo, request);
    }

}
