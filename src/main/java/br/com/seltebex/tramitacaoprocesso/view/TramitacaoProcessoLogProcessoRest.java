/*
 * Serves the /relatorio-log endpoints that page through process log entries, list users for a
 * filter option and produce a printable log. Each call builds a new LogControlador from the
 * inherited sessaoJwt. idCliente is optional everywhere and reaches the controller as null when
 * absent, and FiltrosLogProcesso is bound from request parameters.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.log.FiltrosLogProcesso;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.RelatorioLogFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/relatorio-log")
public class TramitacaoProcessoLogProcessoRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoLogProcessoRest() {
        super(TramitacaoProcessoLogProcessoRest.class.getSimpleName());
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/buscar")
    public RelatorioLogFormularioListagem buscarLogs(@RequestParam(required = false) UUID idCliente,
                                                     FiltrosLogProcesso filtros, Integer skip, Integer take, String sort) {
        // skip, take and sort are plain query parameters. Only sort is translated by
        // TramitacaoProcessoSortConverter, and skip or take arrive as null when omitted.
        return new LogControlador(sessaoJwt).buscarLogs(idCliente, filtros, skip, take, TramitacaoProcessoSortConverter.convert(sort));
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/listar-usuarios")
    public List<OpcaoParaSelect> listarUsuarios(@RequestParam(required = false) UUID idCliente) {
        return new LogControlador(sessaoJwt).listarUsuarios(idCliente);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @PostMapping("/imprimir")
    public void imprimirLog(@RequestParam(required = false) UUID idCliente, FiltrosLogProcesso filtros,
                            HttpServletResponse response) {
        // The controller writes its output into the servlet response, so the handler returns void.
        // The same filters as buscarLogs apply here, with no paging or sort.
        new LogControlador(sessaoJwt).imprimirLog(idCliente, filtros, response);
    }
}
