/*
 * Exercises the compiled .jasper report files on the classpath in two ways. One test prints a
 * single RelatorioLogVO row through RelatorioControlador.gerarJasperPDF into a mock HTTP response,
 * then reads the PDF back with PDFBox and looks for the process number, the date and the user's
 * name in its text. The other gathers report paths from a fixed list, from each ModeloEtiqueta
 * that has a file and from four local report controllers. It fills each one with
 * JREmptyDataSource, requires at least one page, and also requires two image resources to exist.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.controller.log.RelatorioLogVO;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.LocalRelatorioControladorTemplate;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.LocalRelatorioDetalhadoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.LocalRelatorioResolver;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.LocalRelatorioSimplesControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.pessoa.PessoaLocalRelatorioDetalhadoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.pessoa.PessoaLocalRelatorioSimplesControlador;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ModeloEtiqueta;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The compiled reports the build makes from relatorio/**.jrxml: one filled through RelatorioControlador
 * as the audit log print does, and every report the code names loaded and filled without data.
 */
class RelatoriosJasperTest {

	@Test
	void relatorioDeLogImprimeOsLancamentosRecebidos() throws Exception {
		// The rows as LogProcessoDAO.buscarLogs builds them, printed as LogControlador.imprimirLog does
		// for a client without brasão.
		List<RelatorioLogVO> logs = List.of(new RelatorioLogVO(UUID.randomUUID(), LogProcessoAcoes.IMPRESSAO,
				Timestamp.valueOf("2024-03-05 14:30:00"), 4711, 2024, UUID.randomUUID(), "Maria Auditora"));
		MockHttpServletResponse response = new MockHttpServletResponse();

		// gerarJasperPDF gets an empty parameter map and a null brasão and writes the PDF into the
		// response body, whose bytes are read back below.
		new RelatorioControlador().gerarJasperPDF(new HashMap<>(), "/relatorio", "RelatorioLogProcesso.jasper", logs, response,
				(BrasaoModel) null);

		// The text is extracted rather than the bytes compared, so the checks only depend on the
		// values being printed somewhere on the page.
		try (PDDocument pdf = Loader.loadPDF(response.getContentAsByteArray())) {
			String texto = new PDFTextStripper().getText(pdf);
			assertTrue(texto.contains("Processo 4711/2024"), texto);
			// The timestamp must come out in day/month/year form, and the number and year must be
			// joined as "Processo number/year".
			assertTrue(texto.contains("05/03/2024"), texto);
			assertTrue(texto.contains("Maria Auditora"), texto);
		}
	}

	@Test
	void todoRelatorioQueOCodigoNomeiaCarregaEPreencheSemDados() throws Exception {
		// Wrapped in an ArrayList because the label and local-report paths are appended below, and
		// List.of alone cannot be changed.
		List<String> caminhos = new ArrayList<>(List.of("/relatorio/processos.jasper", "/relatorio/processosAnalitico.jasper",
				"/relatorio/RelatorioLogProcesso.jasper", "/relatorio/FolhaAssinaturaAnexo.jasper",
				"/relatorio/FolhaAssinaturaDocumento.jasper", "/relatorio/protocolo/rptProcessoProtocolo.jasper",
				"/relatorio/ficha/rptFichaProcesso.jasper", "/relatorio/ficha/rptFichaProcesso_Ocorrencia.jasper",
				"/relatorio/ficha/rptFichaProcesso_Ocorrencia_Anexo.jasper"));
		// Label models whose getCaminhoArquivo is null have no report file and are skipped.
		for (ModeloEtiqueta modelo : ModeloEtiqueta.values()) {
			if (modelo.getCaminhoArquivo() != null) {
				caminhos.add(modelo.getCaminhoArquivo());
			}
		}
		// The controllers get null collaborators and are used only to read each one's report file
		// name.
		for (LocalRelatorioControladorTemplate<?> local : List.of(new LocalRelatorioSimplesControlador(null, null, null),
				new LocalRelatorioDetalhadoControlador(null, null, null, null), new PessoaLocalRelatorioSimplesControlador(null, null, null),
				new PessoaLocalRelatorioDetalhadoControlador(null, null, null))) {
			// The full path is CAMINHO_JASPER, a slash, then the controller's file name.
			caminhos.add(LocalRelatorioResolver.CAMINHO_JASPER + "/" + local.getNomeArquivoJasper());
		}

		for (String caminho : caminhos) {
			// Each path starts with a slash, so it is resolved from the classpath root; a missing
			// file gives null and fails with the path as the message.
			try (InputStream jasper = RelatorioControlador.class.getResourceAsStream(caminho)) {
				assertNotNull(jasper, caminho);
				// One record whose fields are all null.
				JasperPrint impresso = JasperFillManager.fillReport(jasper, new HashMap<>(), new JREmptyDataSource());
				// A report that cannot be filled throws, and a fill that yields no pages also
				// fails, naming the path.
				assertFalse(impresso.getPages().isEmpty(), caminho);
			}
		}
		// The logo named by the controller constant and the lens image must be on the classpath as
		// well.
		assertNotNull(RelatorioControlador.class.getResource(RelatorioControlador.LOGO_SELTEBEX));
		assertNotNull(RelatorioControlador.class.getResource("/relatorio/lente-transparente.png"));
	}

}
