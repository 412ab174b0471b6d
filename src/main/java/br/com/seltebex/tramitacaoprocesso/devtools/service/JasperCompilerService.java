/*
 * Compiles an uploaded JRXML report definition with JasperCompileManager and streams the
 * serialized JasperReport to the HTTP response as a file download. Like its controller, it exists
 * only under the "dev" profile with devtools.jasper.compiler.enabled set to "true". Compile and
 * I/O errors are logged and rethrown unchecked.
 */
package br.com.seltebex.tramitacaoprocesso.devtools.service;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRSaver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@Profile("dev")
@ConditionalOnProperty(name = "devtools.jasper.compiler.enabled", havingValue = "true")
public class JasperCompilerService {

    private static final Logger log = LoggerFactory.getLogger(JasperCompilerService.class);

    public void compilarRelatorioJasper(MultipartFile arquivoJrxml, HttpServletResponse response) {
        try {
            // Compilation runs before any header is written, so an invalid JRXML fails without
            // touching the response.
            final JasperReport jasperReport = JasperCompileManager.compileReport(arquivoJrxml.getInputStream());

            response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
            // The download name swaps ".jrxml" for ".jasper", for example "nota.jrxml" becomes
            // "nota.jasper"; a name without that extension is sent unchanged.
            response.setHeader("Content-Disposition", "attachment; filename="+arquivoJrxml.getOriginalFilename().replace(".jrxml", ".jasper"));

            JRSaver.saveObject(jasperReport, response.getOutputStream());
        } catch (JRException | IOException e) {
            log.error("Erro ao gerar relatório jasper.", e);
            // The checked exceptions are wrapped so the controller method needs no throws clause.
            throw new IllegalStateException("Erro ao gerar relatório jasper.", e);
        }
    }

}
