/*
 * Exposes dev-only endpoints that fetch a process attachment through AnexoControlador, strip a PDF
 * data-URL prefix from its Base64 text, decode it and stream the bytes as an inline PDF.
 * buscarAnexo can target a specific signature through the optional idProcessoAnexoAssinatura query
 * parameter, while buscarAnexoAssinado fetches the signed version. Both write straight to the
 * servlet response and return nothing.
 */
package br.com.seltebex.tramitacaoprocesso.devtools.rest;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Profile("dev")
@RestController
@RequestMapping(value = "/dev/tools/pdf")
public class VisualizadorPdfDevRestController {

    private final AnexoControlador anexoControlador;

    @PostMapping("/anexo/{idProcessoAnexo}/{idCliente}")
    @AcessoPublico
    public void buscarAnexo(
            @PathVariable UUID idProcessoAnexo,
            @PathVariable UUID idCliente,
            @RequestParam(required = false) UUID idProcessoAnexoAssinatura,
            HttpServletResponse response
    ) throws IOException {

        String anexo = anexoControlador.buscarAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, idCliente).getAnexo();

        String prefix = "data:application/pdf;base64,";

        // replace removes every occurrence of the prefix, and text without it passes through
        // unchanged, so plain Base64 also works; for example "data:application/pdf;base64,ABCD"
        // becomes "ABCD".
        String base64Data = anexo.replace(prefix, "");

        // The basic decoder rejects characters outside the Base64 alphabet, including line breaks,
        // with IllegalArgumentException, and this happens before any header is set.
        byte[] pdfBytes = Base64.getDecoder().decode(base64Data);

        response.setContentType("application/pdf");
        // The length is taken from the decoded bytes, not from the Base64 text, which is about a
        // third longer.
        response.setContentLength(pdfBytes.length);
        response.setHeader("Content-Disposition", "inline; filename=document.pdf");

        response.getOutputStream().write(pdfBytes);
        response.getOutputStream().flush();
    }


    /**
     * Follows the same strip, decode and stream steps as buscarAnexo, but calls
     * buscarAnexoAssinado and takes no signature id.
     */
    @PostMapping("/consulta-anexo-assinado/{idProcessoAnexo}/{idCliente}")
    @AcessoPublico
    public void buscarAnexoAssinatura(
            @PathVariable UUID idProcessoAnexo,
            @PathVariable UUID idCliente,
            HttpServletResponse response
    ) throws IOException {

        String anexo = anexoControlador.buscarAnexoAssinado(idProcessoAnexo, idCliente).getAnexo();

        String prefix = "data:application/pdf;base64,";

        String base64Data = anexo.replace(prefix, "");

        byte[] pdfBytes = Base64.getDecoder().decode(base64Data);

        response.setContentType("application/pdf");
        response.setContentLength(pdfBytes.length);
        response.setHeader("Content-Disposition", "inline; filename=document.pdf");

        response.getOutputStream().write(pdfBytes);
        response.getOutputStream().flush();
    }

    public VisualizadorPdfDevRestController(AnexoControlador anexoControlador) {
        this.anexoControlador = anexoControlador;
    }
}
