/*
 * Registers a POST endpoint only when the "dev" profile is active and the property
 * devtools.jasper.compiler.enabled equals "true". The uploaded file and the raw servlet response
 * are handed to JasperCompilerService, which writes the headers and body itself.
 */
package br.com.seltebex.tramitacaoprocesso.devtools.rest;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.devtools.service.JasperCompilerService;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Profile("dev")
@RestController
@RequestMapping("/dev/tools/jasper")
@ConditionalOnProperty(name = "devtools.jasper.compiler.enabled", havingValue = "true")
public class JasperCompilerRestController {

    private final JasperCompilerService jasperCompilerService;

    @PostMapping("/compilar")
    @AcessoPublico
    public void downloadArquivoJasper(MultipartFile arquivo, HttpServletResponse response) {
        // The method returns void because the service writes directly to the response; a compile
        // or write failure arrives here as an IllegalStateException from the service.
        jasperCompilerService.compilarRelatorioJasper(arquivo, response);
    }

    public JasperCompilerRestController(JasperCompilerService jasperCompilerService) {
        this.jasperCompilerService = jasperCompilerService;
    }
}
