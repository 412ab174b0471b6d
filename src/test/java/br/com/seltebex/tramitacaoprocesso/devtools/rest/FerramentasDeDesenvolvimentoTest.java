/*
 * Checks through the shared mockMvc of ContextoDoProgramaTest that two /dev/tools endpoints answer
 * 404 in that context. The tools' behaviour is then tested by building their REST controllers
 * directly. JasperCompilerRestController must turn a minimal jrxml upload into a downloadable
 * .jasper that loads back as a report of the same name. AssinaturaDigitalDevRestController,
 * wrapping the injected AssinaturaDigitalExternaControlador, must report an unsigned PDF as not
 * signed.
 */
package br.com.seltebex.tramitacaoprocesso.devtools.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaDigitalExternaControlador;
import br.com.seltebex.tramitacaoprocesso.devtools.service.JasperCompilerService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The developer tools exist only in the dev profile; what they answer, through their
 * controllers built on the program's services.
 */
class FerramentasDeDesenvolvimentoTest extends ContextoDoProgramaTest {

	/**
	 * Taken from the program context because the dev signature controller below is built by hand
	 * around it.
	 */
	@Autowired
	private AssinaturaDigitalExternaControlador assinaturaDigitalExterna;

	@Test
	void foraDoPerfilDevNaoExistem() throws Exception {
		// A 404, rather than an error from a handler, means no handler is mapped to these paths in
		// this context.
		mockMvc.perform(post("/dev/tools/processo/tramitar")).andExpect(status().isNotFound());
		mockMvc.perform(multipart("/dev/tools/jasper/compilar").file("arquivo", new byte[1])).andExpect(status().isNotFound());
	}

	@Test
	void compilaRelatorioEVerificaAssinaturas() throws Exception {
		// A minimal report named r with one title band holding static text, enough for compilation
		// to succeed.
		String jrxml = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"r\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\">"
				+ "<title><band height=\"20\"><staticText><reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/><text><![CDATA[Oi]]></text></staticText></band></title></jasperReport>";
		MockHttpServletResponse resposta = new MockHttpServletResponse();
		new JasperCompilerRestController(new JasperCompilerService())
				.downloadArquivoJasper(new MockMultipartFile("arquivo", "r.jrxml", "text/xml", jrxml.getBytes(StandardCharsets.UTF_8)), resposta);
		// For the upload r.jrxml, the response must be an attachment named r.jasper.
		assertEquals("attachment; filename=r.jasper", resposta.getHeader("Content-Disposition"));
		// The body must deserialize with JRLoader into a JasperReport whose name is the jrxml's
		// name attribute.
		assertEquals("r", ((JasperReport) JRLoader.loadObject(new ByteArrayInputStream(resposta.getContentAsByteArray()))).getName());

		// A hand-written PDF with a catalog, a page tree and one blank page, and no signatures in
		// it.
		byte[] pdf = ("%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n"
				+ "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>\nendobj\ntrailer\n<< /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
		// isAssinado on the response body must be false for that document.
		assertFalse(new AssinaturaDigitalDevRestController(assinaturaDigitalExterna)
				.verificarAssinaturasDocumento(new MockMultipartFile("arquivo", "a.pdf", "application/pdf", pdf)).getBody().isAssinado());
	}
}
