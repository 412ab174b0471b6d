/*
 * Builds downloadable reports: JasperReports templates are filled from bean collections and
 * returned as Base64 PDF text or written to a servlet response as PDF or HTML, and tabular string
 * data is written as XLSX, CSV or tab-padded text. The PDF overloads share one flow. They put a
 * CONTEXT directory and image streams into the parameter map and fill the template, then either
 * encode the bytes or call setResponseHeaders before writing the length and body. Letterhead
 * variants take their image, watermark and entity name from parametrosBrasao, and use a bundled
 * logo when no BrasaoModel is given. Errors are logged or printed and not rethrown, so callers get
 * null, an empty result, or a response without the file.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

import br.com.seltebex.tramitacaoprocesso.controller.ConcatenarPdfs;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaFichaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.FichaProcessoOcorrenciaReportVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.FichaProcessoReportVO;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ModeloJasperByteArrayDTO;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ModeloJasperCaminhoArquivoDTO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.model.Arquivo;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RelatorioControlador {

	private static final Logger log = LoggerFactory.getLogger(RelatorioControlador.class);

	/**
	 * Parameter key for the directory of the report template, derived from the template's
	 * classpath URL.
	 */
	public static final String CONTEXT = "CONTEXT";
	/**
	 * Parameter key for the header image stream; parametrosBrasao also uses it as the map key for
	 * the raw image bytes.
	 */
	public static final String IMAGEM = "IMAGEM";
	/**
	 * Classpath location of the default logo that the gerarJasperPDF overloads without letterhead
	 * data open and pass under IMAGEM.
	 */
	public static final String LOGO_SELTEBEX = "/relatorio/logo.gif";

	/**
	 * 
	 * @param caminhoRelatorio - ex.: /relatorio/...
	 * @param nomeRelatorio - ex.: NomeRelatorio.jasper
	 */
	public RelatorioPdfVO gerarJasperPDF(Map<String, Object> parameters, String caminhoRelatorio, String nomeRelatorio,
			Collection<?> beanCollection) {
		// Stays null only if closing the logo stream throws; a failure inside runReportToPdf still
		// yields an object, with no report set.
		RelatorioPdfVO relatorio = null;

		// The logo stream stays open until this try ends, which is after the report has been
		// filled, so the fill can still read it.
		try (InputStream image = RelatorioControlador.class.getResourceAsStream(LOGO_SELTEBEX)) {

			// The template must exist on the classpath because its URL is dereferenced here.
			// replaceAll treats nomeRelatorio as a regular expression and strips it from the file
			// path: /app/classes/relatorio/x/Ficha.jasper becomes /app/classes/relatorio/x/.
			String context = (this.getClass()).getResource(caminhoRelatorio + "/" + nomeRelatorio).getFile();
			context = context.replaceAll(nomeRelatorio, "");
			// These keys go into the caller's own map, so the caller sees CONTEXT and IMAGEM added
			// after the call.
			parameters.put(CONTEXT, context);
			parameters.put(IMAGEM, image);

			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanCollection);
			relatorio = runReportToPdf(ModeloJasperCaminhoArquivoDTO.from(nomeRelatorio, caminhoRelatorio, dataSource, parameters));

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return relatorio;
	}

	public void gerarJasperPDF(Map<String, Object> parameters, String caminhoRelatorio, String nomeRelatorio, Collection<?> beanCollection,
			HttpServletResponse response) {

		try (InputStream inputParaJasper = RelatorioControlador.class.getResourceAsStream(caminhoRelatorio + "/" + nomeRelatorio)) {

			// Same directory derivation as the Base64 overload; this variant adds no image
			// parameter.
			String context = (this.getClass()).getResource(caminhoRelatorio + "/" + nomeRelatorio).getFile();
			context = context.replaceAll(nomeRelatorio, "");
			parameters.put(CONTEXT, context);

			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanCollection);

			gravarPdfNoResponsePeloCaminhoArquivo(
					ModeloJasperCaminhoArquivoDTO.from(nomeRelatorio, caminhoRelatorio, dataSource, parameters),
					response);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void gerarJasperHTML(Map<String, Object> parameters, String caminhoRelatorio, String nomeRelatorio, Collection<?> beanCollection,
			HttpServletResponse response) {

		try (InputStream inputParaJasper = RelatorioControlador.class.getResourceAsStream(caminhoRelatorio + "/" + nomeRelatorio)) {

			String context = (this.getClass()).getResource(caminhoRelatorio + "/" + nomeRelatorio).getFile();
			context = context.replaceAll(nomeRelatorio, "");
			parameters.put(CONTEXT, context);

			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanCollection);

			// fillReport reads a compiled, serialized report object from the stream, so the path
			// must name a .jasper file and not JRXML source.
			JasperPrint jasperPrint = JasperFillManager.fillReport(inputParaJasper, parameters, dataSource);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// Export goes to memory first so the exact byte count is known for Content-Length.
			HtmlExporter exporter = new HtmlExporter();
			exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
			exporter.setExporterOutput(
					new SimpleHtmlExporterOutput(byteArrayOutputStream));
			exporter.exportReport();

			String contentType = "text/html";
			Arquivo arquivo = new Arquivo("relatorio.html", byteArrayOutputStream.toByteArray());

			// Headers and length are set before the body is written because they cannot change
			// once the response is committed.
			setResponseHeaders(arquivo, response);

			response.setContentType(contentType);
			response.setContentLength(arquivo.getConteudoArquivo().length);
			response.getOutputStream().write(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);

		} catch (JRException | IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	public RelatorioPdfVO gerarJasperPDF(Collection<?> beanCollection, byte[] relatorio) {
		RelatorioPdfVO retorno = null;

		try (InputStream image = RelatorioControlador.class.getResourceAsStream(LOGO_SELTEBEX)) {

			HashMap<String, Object> parameters = new HashMap<>();

			// The template arrives as bytes rather than a classpath path, so there is no directory
			// and CONTEXT is put as null.
			parameters.put(CONTEXT, null);
			parameters.put(IMAGEM, image);

			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanCollection);

			// gravarReportPdfVO never returns null; the outer null only comes from the logo stream
			// failing to close.
			retorno = gravarReportPdfVO(ModeloJasperByteArrayDTO.from(relatorio, dataSource, parameters));

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return retorno;
	}

	public void gerarJasperPDF(Collection<?> beanCollection, byte[] relatorio, HttpServletResponse response) {

		try (InputStream image = RelatorioControlador.class.getResourceAsStream(LOGO_SELTEBEX)) {

			HashMap<String, Object> parameters = new HashMap<>();

			parameters.put(CONTEXT, null);
			parameters.put(IMAGEM, image);

			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanCollection);

			// The download is named relatorio.pdf by novoArquivoPdf, whatever the template was.
			gravarPdfNoResponsePeloArray(ModeloJasperByteArrayDTO.from(relatorio, dataSource, parameters), response);

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public RelatorioPdfVO gerarJasperPDF(Map<String, Object> parameters, String caminhoRelatorio, String nomeRelatorio, Collection<?> beanCollection,
			BrasaoModel brasaoModel) {

		// Computed before the try because the resources below cast its values to byte arrays; with
		// a null BrasaoModel the bundled logo bytes are used.
		HashMap<String, Object> parametrosBrasao = parametrosBrasao(brasaoModel);

		// All four streams are opened whether or not the flags below use them, and stay open until
		// the report has been filled inside this try.
		try (InputStream inputParaJasper = RelatorioControlador.class.getResourceAsStream(caminhoRelatorio + "/" + nomeRelatorio);
				InputStream imagem = new ByteArrayInputStream((byte[]) parametrosBrasao.get(IMAGEM));
				InputStream lenteTransparente = RelatorioControlador.class.getResourceAsStream("/relatorio/lente-transparente.png");
				InputStream marcaDagua = new ByteArrayInputStream((byte[]) parametrosBrasao.get("MARCA_DAGUA"))) {

			String context = (this.getClass()).getResource(caminhoRelatorio + "/" + nomeRelatorio).getFile();
			context = context.replaceAll(nomeRelatorio, "");
			parameters.put(CONTEXT, context);
			// A null BrasaoModel prints both header and watermark. Otherwise each one is added
			// only when its flag is SimNao.S, and the key is left out of the map when it is not.
			if (brasaoModel == null || brasaoModel.getImpressaoCabecalho() == SimNao.S)
				parameters.put(IMAGEM, imagem);
			if (brasaoModel == null || brasaoModel.getImpressaoMarcaDagua() == SimNao.S) {
				// The watermark is passed as two streams: the bundled transparent lens image and
				// the letterhead image.
				parameters.put("LENTE_TRANSPARENTE", lenteTransparente);
				parameters.put("MARCA_DAGUA", marcaDagua);
			}
			parameters.put("NOME_ENTIDADE", parametrosBrasao.get("NOME_ENTIDADE"));

			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanCollection);

			// Returns the Base64 text of the PDF; any JRException or IOException leads to the null
			// at the end instead.
			RelatorioPdfVO relatorio = new RelatorioPdfVO();
			try {
				byte[] pdf = JasperRunManager.runReportToPdf(inputParaJasper, parameters, dataSource);
				// Base64 output is ASCII, so decoding it with the platform charset gives the same
				// text under any common charset.
				String encode = new String(Base64.getEncoder().encode(pdf));
				relatorio.setRelatorio(encode);

				return relatorio;
			} catch (JRException e) {
				e.printStackTrace();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return null;
	}

	public void gerarJasperPDF(Map<String, Object> parameters, String caminhoRelatorio, String nomeRelatorio, Collection<?> beanCollection,
			HttpServletResponse response, BrasaoModel brasaoModel) {

		HashMap<String, Object> parametrosBrasao = parametrosBrasao(brasaoModel);

		try (InputStream inputParaJasper = RelatorioControlador.class.getResourceAsStream(caminhoRelatorio + "/" + nomeRelatorio);
				InputStream imagem = new ByteArrayInputStream((byte[]) parametrosBrasao.get(IMAGEM));
				InputStream lenteTransparente = RelatorioControlador.class.getResourceAsStream("/relatorio/lente-transparente.png");
				InputStream marcaDagua = new ByteArrayInputStream((byte[]) parametrosBrasao.get("MARCA_DAGUA"))) {

			String context = (this.getClass()).getResource(caminhoRelatorio + "/" + nomeRelatorio).getFile();
			context = context.replaceAll(nomeRelatorio, "");
			parameters.put(CONTEXT, context);
			if (brasaoModel == null || brasaoModel.getImpressaoCabecalho() == SimNao.S)
				parameters.put(IMAGEM, imagem);
			if (brasaoModel == null || brasaoModel.getImpressaoMarcaDagua() == SimNao.S) {
				parameters.put("LENTE_TRANSPARENTE", lenteTransparente);
				parameters.put("MARCA_DAGUA", marcaDagua);
			}
			parameters.put("NOME_ENTIDADE", parametrosBrasao.get("NOME_ENTIDADE"));

			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanCollection);

			try {
				byte[] pdf = JasperRunManager.runReportToPdf(inputParaJasper, parameters, dataSource);

				// Named relatorio.pdf regardless of nomeRelatorio; no content type is set on this
				// path.
				Arquivo arquivo = novoArquivoPdf(pdf);

				setResponseHeaders(arquivo, response);
				response.setContentLength(arquivo.getConteudoArquivo().length);
				response.getOutputStream().write(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);

			} catch (JRException e) {
				e.printStackTrace();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void gerarJasperPDF(String caminhoRelatorio, String nomeRelatorio, Collection<?> beanCollection, HttpServletResponse response,
			BrasaoModel brasaoModel, String codigoAutenticacao) {

		HashMap<String, Object> parameters = new HashMap<>();
		HashMap<String, Object> parametrosBrasao = parametrosBrasao(brasaoModel);

		// Here caminhoRelatorio is the full template path, and nomeRelatorio only names the
		// download.
		try (InputStream inputParaJasper = RelatorioControlador.class.getResourceAsStream(caminhoRelatorio);
				InputStream imagem = new ByteArrayInputStream((byte[]) parametrosBrasao.get(IMAGEM));
				InputStream lenteTransparente = RelatorioControlador.class.getResourceAsStream("/relatorio/lente-transparente.png");
				InputStream marcaDagua = new ByteArrayInputStream((byte[]) parametrosBrasao.get("MARCA_DAGUA"))) {

			String context = (this.getClass()).getResource(caminhoRelatorio).getFile();
			// Removes the whole template path, leaving the prefix before the classpath root:
			// /app/classes/relatorio/x.jasper becomes /app/classes.
			context = context.replaceAll(caminhoRelatorio, "");
			parameters.put(CONTEXT, context);
			if (brasaoModel == null || brasaoModel.getImpressaoCabecalho() == SimNao.S)
				parameters.put(IMAGEM, imagem);
			if (brasaoModel == null || brasaoModel.getImpressaoMarcaDagua() == SimNao.S) {
				parameters.put("LENTE_TRANSPARENTE", lenteTransparente);
				parameters.put("MARCA_DAGUA", marcaDagua);
			}
			parameters.put("NOME_ENTIDADE", parametrosBrasao.get("NOME_ENTIDADE"));

			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(beanCollection);

			try {
				byte[] bytes = JasperRunManager.runReportToPdf(inputParaJasper, parameters, dataSource);

				// The filled PDF passes through PDFUtil.autenticar with the code before download;
				// the third argument is null here, whereas the ficha overload passes the ficha.
				byte[] pdfAutenticado = PDFUtil.autenticar(bytes, codigoAutenticacao, null);

				Arquivo arquivo = new Arquivo(nomeRelatorio, pdfAutenticado);

				setResponseHeaders(arquivo, response);
				response.setContentLength(arquivo.getConteudoArquivo().length);
				response.getOutputStream().write(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);

			} catch (JRException e) {
				e.printStackTrace();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public ConsultaFichaProcessoVO gerarJasperPDF(String caminhoRelatorio, String nomeRelatorio, FichaProcessoReportVO ficha,
			HttpServletResponse response, BrasaoModel brasaoModel, String codigoAutenticacao, List<FichaProcessoOcorrenciaReportVO> ocorrencias, ParametroModel parametro) {
		// criarParametros closes its own streams before returning; the map stays usable because
		// every image value in it is an in-memory stream.
		HashMap<String, Object> parameters = criarParametros(caminhoRelatorio, brasaoModel);
		ConsultaFichaProcessoVO resposta = new ConsultaFichaProcessoVO();
		EsMensagens esMensagens = new EsMensagens();

		try {
			// A single-bean data source, so the main report renders exactly one ficha.
			JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(Arrays.asList(ficha));
			byte[] pdfPrincipal = JasperRunManager.runReportToPdf(RelatorioControlador.class.getResourceAsStream(caminhoRelatorio), parameters,
					dataSource);

			// Order is kept: the generated ficha comes first, then each attachment in the order
			// getAnexos returns them.
			Collection<byte[]> listaAnexos = new ArrayList<>();
			listaAnexos.add(pdfPrincipal);

			if (!CollectionUtils.isEmpty(ficha.getAnexos())) {
				for (byte[] documento : ficha.getAnexos()) {
					listaAnexos.add(documento);
				}
			}

			byte[] pdfComAnexos = new ConcatenarPdfs().concatenarPdfs(listaAnexos);
			// Authentication is applied to the merged bytes, after the attachments have been
			// appended.
			byte[] pdfAutenticado = PDFUtil.autenticar(pdfComAnexos, codigoAutenticacao,
					ficha);

			Arquivo arquivo = new Arquivo(nomeRelatorio, pdfAutenticado);

			// The result is never null; after an exception it has neither file nor messages set.
			resposta.setArquivo(arquivo.getConteudoArquivo());
			resposta.setEsMensagens(esMensagens);

		} catch (JRException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resposta;
	}

	/**
	 * Always returns a non-null object; on a fill or stream error its report field is left unset.
	 */
	private RelatorioPdfVO runReportToPdf(ModeloJasperCaminhoArquivoDTO modelo) {
		RelatorioPdfVO relatorio = new RelatorioPdfVO();
		try (InputStream inputParaJasper = RelatorioControlador.class.getResourceAsStream(modelo.caminhoCompletoRelatorio())) {
			byte[] pdf = JasperRunManager.runReportToPdf(inputParaJasper, modelo.dados().getParametros(), modelo.dados().getDataSource());
			String encode = new String(Base64.getEncoder().encode(pdf));
			relatorio.setRelatorio(encode);
			return relatorio;
		} catch (JRException | IOException e) {
			log.error(e.getMessage(), e);
		}
		return relatorio;
	}

	/**
	 * The compiled template is read from the DTO's bytes instead of the classpath.
	 */
	private void gravarPdfNoResponsePeloArray(ModeloJasperByteArrayDTO modelo, HttpServletResponse response) {

		try (InputStream inputParaJasper = new ByteArrayInputStream(modelo.getRelatorio().bytes())) {

			byte[] pdf = JasperRunManager.runReportToPdf(inputParaJasper, modelo.getDados().getParametros(), modelo.getDados().getDataSource());

			Arquivo arquivo = novoArquivoPdf(pdf);

			setResponseHeaders(arquivo, response);
			response.setContentLength(arquivo.getConteudoArquivo().length);
			response.getOutputStream().write(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);

		} catch (JRException | IOException e) {
			e.printStackTrace();
		}
	}

	private RelatorioPdfVO gravarReportPdfVO(ModeloJasperByteArrayDTO modelo) {
		RelatorioPdfVO retorno = new RelatorioPdfVO();

		try (InputStream inputParaJasper = new ByteArrayInputStream(modelo.getRelatorio().bytes())) {
			byte[] pdf = JasperRunManager.runReportToPdf(inputParaJasper, modelo.getDados().getParametros(), modelo.getDados().getDataSource());
			String encode = new String(Base64.getEncoder().encode(pdf));
			retorno.setRelatorio(encode);

		} catch (JRException | IOException e) {
			log.error(e.getMessage(), e);
		}

		return retorno;
	}

	/**
	 * Unlike the array variant, this one also sets the application/pdf content type.
	 */
	private void gravarPdfNoResponsePeloCaminhoArquivo(ModeloJasperCaminhoArquivoDTO modelo, HttpServletResponse response) {
		try (InputStream inputParaJasper = RelatorioControlador.class.getResourceAsStream(modelo.caminhoCompletoRelatorio())) {
			byte[] pdf = JasperRunManager.runReportToPdf(inputParaJasper, modelo.dados().getParametros(), modelo.dados().getDataSource());
			Arquivo arquivo = novoArquivoPdf(pdf);
			setResponseHeaders(arquivo, response);
			response.setContentType("application/pdf");
			response.setContentLength(arquivo.getConteudoArquivo().length);
			response.getOutputStream().write(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);
		} catch (JRException | IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Builds the letterhead parameters without filling a report; the streams in the try are closed
	 * on return, so each value put in the map must still be readable afterwards.
	 */
	private HashMap<String, Object> criarParametros(String caminhoRelatorio, BrasaoModel brasaoModel) {
		HashMap<String, Object> parameters = new HashMap<>();
		HashMap<String, Object> parametrosBrasao = parametrosBrasao(brasaoModel);

		try (InputStream inputParaJasper = RelatorioControlador.class.getResourceAsStream(caminhoRelatorio);
				InputStream imagem = new ByteArrayInputStream((byte[]) parametrosBrasao.get(IMAGEM));
				InputStream lenteTransparente = RelatorioControlador.class.getResourceAsStream("/relatorio/lente-transparente.png");
				InputStream marcaDagua = new ByteArrayInputStream((byte[]) parametrosBrasao.get("MARCA_DAGUA"))) {

			// As in the authenticated overload, the whole path is stripped, leaving the prefix
			// before the classpath root.
			String context = (this.getClass()).getResource(caminhoRelatorio).getFile();
			context = context.replaceAll(caminhoRelatorio, "");
			parameters.put(CONTEXT, context);
			if (brasaoModel == null || brasaoModel.getImpressaoCabecalho() == SimNao.S)
				parameters.put(IMAGEM, imagem);
			if (brasaoModel == null || brasaoModel.getImpressaoMarcaDagua() == SimNao.S) {
				// The classpath stream is copied into memory because it is closed when this try
				// ends, before the caller fills the report. The image and watermark
				// ByteArrayInputStreams can still be read after close.
				parameters.put("LENTE_TRANSPARENTE", new ByteArrayInputStream(lenteTransparente.readAllBytes()));
				parameters.put("MARCA_DAGUA", marcaDagua);
			}
			parameters.put("NOME_ENTIDADE", parametrosBrasao.get("NOME_ENTIDADE"));

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return parameters;
	}

	/**
	 * Returns raw bytes, not streams, and callers wrap them. IMAGEM and MARCA_DAGUA hold the same
	 * image, so the watermark is the letterhead image itself.
	 */
	private HashMap<String, Object> parametrosBrasao(BrasaoModel brasaoModel) {

		HashMap<String, Object> parametros = new HashMap<>();

		if (brasaoModel != null) {
			parametros.put(IMAGEM, brasaoModel.getImagem());
			parametros.put("MARCA_DAGUA", brasaoModel.getImagem());
			// A null entity name becomes an empty string; any other is upper-cased with the
			// default locale.
			String nomeEntidade = brasaoModel.getNomeEntidade() == null ? "" : brasaoModel.getNomeEntidade().toUpperCase();
			parametros.put("NOME_ENTIDADE", nomeEntidade);
		} else {
			// Without a letterhead the bundled logo supplies both images and the entity name is
			// empty.
			parametros.put(IMAGEM, BrasaoModel.getLogoSeltebex());
			parametros.put("MARCA_DAGUA", BrasaoModel.getLogoSeltebex());
			parametros.put("NOME_ENTIDADE", "");
		}
		return parametros;
	}

	/**
	 * Builds one sheet with the header in row 0, data from row 1, and an optional footer after one
	 * blank row. colunasAExibir needs an entry for every header and row index; a hidden column
	 * leaves an empty gap instead of shifting later columns.
	 */
	public void gerarXlsx(SimNao[] colunasAExibir, String[] colunas, List<String[]> linhas, String footer, HttpServletResponse response, Map<Integer, Boolean> moedaColunaStyle) {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try (Workbook planilha = new XSSFWorkbook()) {
			XSSFSheet pagina = (XSSFSheet) planilha.createSheet("Relatório");

			Row linhaCabecalho = pagina.createRow(0);
			// The same bold Arial style is reused for the header cells and the footer.
			CellStyle celulaEstiloCabecalho = planilha.createCellStyle();
			Font fonte = planilha.createFont();
			fonte.setFontName("Arial");
			fonte.setBold(true);

			celulaEstiloCabecalho.setFont(fonte);

			criaNomeColunas(colunas, colunasAExibir, linhaCabecalho, celulaEstiloCabecalho);

			adicionaInformacoesColuna(linhas, pagina, colunasAExibir, moedaColunaStyle);

			if (footer != null) {
				// The footer spans colunas.length columns, counting hidden ones too.
				addFooter(pagina, footer, linhas.size(), colunas.length, celulaEstiloCabecalho);
			}

			// Runs after the data is written so the widths fit the content. The column count runs
			// up to the last cell created in the header, so gaps left by hidden columns do not
			// leave later visible columns unsized.
			indentaColunas(pagina);

			// The workbook is written to memory so Content-Length can be set before the body.
			planilha.write(outputStream);
			outputStream.close();

			byte[] xlsx = outputStream.toByteArray();

			Arquivo arquivo = new Arquivo("relatorio.xlsx", xlsx);

			setResponseHeaders(arquivo, response);
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			response.setContentLength(arquivo.getConteudoArquivo().length);
			response.getOutputStream().write(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tab becomes a sheet with every column shown, no currency formatting and no footer. The
	 * header style is created once because POI cell styles belong to the workbook, and sheet names
	 * must be distinct, as POI rejects a repeated name.
	 */
	public void gerarXlsxMultiAbas(List<AbaPlanilha> abas, HttpServletResponse response) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try (Workbook planilha = new XSSFWorkbook()) {

			CellStyle celulaEstiloCabecalho = planilha.createCellStyle();
			Font fonte = planilha.createFont();
			fonte.setFontName("Arial");
			fonte.setBold(true);
			celulaEstiloCabecalho.setFont(fonte);

			for (AbaPlanilha aba: abas) {
				XSSFSheet pagina = (XSSFSheet) planilha.createSheet(aba.nome());

				SimNao[] colunasAExibir = new SimNao[aba.colunas().length];
				Arrays.fill(colunasAExibir, SimNao.S);

				criaNomeColunas(aba.colunas(), colunasAExibir, pagina.createRow(0), celulaEstiloCabecalho);
				adicionaInformacoesColuna(aba.linhas(), pagina, colunasAExibir, null);

				indentaColunas(pagina);
			}

			planilha.write(outputStream);
			outputStream.close();

			Arquivo arquivo = new Arquivo("relatorio.xlsx", outputStream.toByteArray());

			setResponseHeaders(arquivo, response);
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			response.setContentLength(arquivo.getConteudoArquivo().length);
			response.getOutputStream().write(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One sheet's name, header texts and rows; no row may be longer than colunas, because its
	 * indices look up the visibility array built from colunas.
	 */
	public record AbaPlanilha(String nome, String[] colunas, List<String[]> linhas) {}

	/**
	 * Cells are created at the original index i, so a hidden column stays as an empty column in
	 * the sheet.
	 */
	private void criaNomeColunas(String[] colunas, SimNao[] colunasAExibir, Row linhaCabecalho, CellStyle celulaEstiloCabecalho) {
		for (int i = 0, length = colunas.length; i < length; i++) {
			if (colunasAExibir[i].equals(SimNao.S)) {
				Cell cell = linhaCabecalho.createCell(i);
				cell.setCellValue(colunas[i]);
				cell.setCellStyle(celulaEstiloCabecalho);
			}
		}
	}

	/**
	 * Rows start at 1, below the header. Each row is indexed against colunasAExibir, so a row
	 * longer than that array throws ArrayIndexOutOfBoundsException.
	 */
	private void adicionaInformacoesColuna(List<String[]> linhas, Sheet pagina, SimNao[] colunasAExibir, Map<Integer, Boolean> moedaColunaStyle) {
		int rowNum = 1;
		for (String[] linha : linhas) {
			Row linhaConteudo = pagina.createRow(rowNum++);

			for (int i = 0, length = linha.length; i < length; i++) {
				if (colunasAExibir[i].equals(SimNao.S)) {
					// A column mapped to true is parsed with new BigDecimal, so its text must be a
					// plain decimal numeral such as 1234.5 or NumberFormatException propagates. A
					// null map turns currency formatting off.
					if (moedaColunaStyle != null && moedaColunaStyle.getOrDefault(i, false)) {
						aplicarEstiloMoeda(linhaConteudo.createCell(i), new BigDecimal(linha[i]));
					} else {
						Cell cell = linhaConteudo.createCell(i);
						cell.setCellValue(linha[i]);
					}
				}
			}
		}
	}

	/**
	 * getLastCellNum is one past the last header cell index, so header cells at 0 and 2 size
	 * columns 0, 1 and 2; a header row with no cells returns -1 and sizes nothing.
	 */
	private void indentaColunas(Sheet pagina) {
		int quantidadeColunas = pagina.getRow(0).getLastCellNum();
		for (int i = 0; i < quantidadeColunas; i++) {
			pagina.autoSizeColumn(i);
		}

	}

	private void aplicarEstiloMoeda(Cell cell, BigDecimal valor) {
		// Rounds to cents first, so 10.005 becomes 10.01 and 10.004 becomes 10.00, then formats
		// with the JVM default locale's currency style. The cell holds text, so spreadsheet
		// formulas will not treat it as a number.
		valor = valor.setScale(2, RoundingMode.HALF_UP);
		NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
		String valorFormatado = numberFormat.format(valor);
		cell.setCellValue(valorFormatado);
	}

	private void addFooter(Sheet pagina, String footer, int ultimaLinha, int tamanhoColunas, CellStyle celulaEstiloCabecalho) {
		// ultimaLinha is the data row count and data fill rows 1 to ultimaLinha, so ultimaLinha+2
		// leaves one empty row: with 3 data rows the footer is row 5.
		Row linhaFinal = pagina.createRow(ultimaLinha+2);
		CellRangeAddress cellRangeAddress = new CellRangeAddress(ultimaLinha+2, ultimaLinha+2,0, tamanhoColunas - 1);
		// POI rejects a merged region of a single cell, so a one-column sheet keeps the footer
		// unmerged.
		if (tamanhoColunas > 1)
			pagina.addMergedRegion(cellRangeAddress);

		Cell celulaFinal = linhaFinal.createCell(0);
		celulaFinal.setCellValue(footer);
		celulaFinal.setCellStyle(celulaEstiloCabecalho);
	}

	/**
	 * Writes a semicolon-separated file encoded in ISO-8859-1, where the encoder replaces
	 * characters outside that set. A null or empty header, row list or footer is simply skipped.
	 */
	public void gerarRelatorioCsv(String rodape, String[] cabecalho, List<String[]> linhas, HttpServletResponse response) {
	    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	         PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.ISO_8859_1))) {

	        if (cabecalho != null && cabecalho.length > 0) {
	            writer.println(String.join(";", escapeCsv(cabecalho)));
	        }

	        if (linhas != null && !linhas.isEmpty()) {
	            for (String[] linha : linhas) {
	                writer.println(String.join(";", escapeCsv(linha)));
	            }
	        }

	        if (rodape != null && !rodape.isEmpty()) {
	            writer.println();
	            writer.println(rodape);
	        }

	        // The writer buffers, so it must be flushed before toByteArray or the tail of the file
	        // would be missing.
	        writer.flush();
	        outputStream.flush();

	        byte[] csvBytes = outputStream.toByteArray();

	        Arquivo arquivo = new Arquivo("relatorio.csv", csvBytes);
	        setResponseHeaders(arquivo, response);
	        response.setContentType("text/csv");
			response.setContentLength(arquivo.getConteudoArquivo().length);
			response.getOutputStream().write(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);
	        response.getOutputStream().flush();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Doubles each quote and wraps the value in quotes when it holds a comma, semicolon or quote:
	 * a;"b" becomes "a;""b""". A null value becomes an empty field.
	 */
	private String[] escapeCsv(String[] values) {
	    return Arrays.stream(values)
	                 .map(value -> {
	                     if (value == null) {
	                         return "";
	                     }
	                     String escapedValue = value.replace("\"", "\"\"");
	                     return escapedValue.contains(",") || escapedValue.contains(";") || escapedValue.contains("\"") ? "\"" + escapedValue + "\"" : escapedValue;
	                 })
	                 .toArray(String[]::new);
	}

	public void gerarRelatorioTxt(String footer, String[] cabecalho, List<String[]> linhas, HttpServletResponse response) {
		// Uses entrada.txt as the download name.
		gerarRelatorioTxt(footer, cabecalho, linhas, response, "entrada.txt");
	}

	public void gerarRelatorioTxt(String footer, String[] cabecalho, List<String[]> linhas, HttpServletResponse response, String nomeArquivo) {
		// The content type with its charset is set before getWriter, which makes the writer encode
		// in UTF-8. Unlike the other writers this one skips setResponseHeaders, so no no-cache
		// headers are sent.
		response.setContentType("text/plain;charset=UTF-8");
		response.setHeader("Content-Disposition", String.format("attachment; filename=%s", nomeArquivo));

		try (PrintWriter writer = response.getWriter()) {
	        // Each width is the longest of the header and any non-null cell in that column: header
	        // Nome (4) with cells Ana and Roberto gives 7. No row may be longer than cabecalho,
	        // since its index also reads columnWidths.
	        int[] columnWidths = new int[cabecalho.length];

	        for (int i = 0; i < cabecalho.length; i++) {
	            columnWidths[i] = cabecalho[i].length();
	        }

	        for (String[] linha : linhas) {
				if (linha == null) {
					continue;
				}

	            for (int i = 0; i < linha.length; i++) {
					if (linha[i] == null) {
						continue;
					}

	                if (linha[i].length() > columnWidths[i]) {
	                    columnWidths[i] = linha[i].length();
	                }
	            }
	        }

	        for (int i = 0; i < cabecalho.length; i++) {
	            // Left-aligns and pads each value to its column width, then adds a tab; Ana in a
	            // width-7 column prints as Ana, four spaces and a tab.
	            writer.print(String.format("%-" + columnWidths[i] + "s\t", cabecalho[i]));
	        }

	        writer.println();

			for (String[] linha : linhas) {
				// A null or empty row prints a blank line, keeping one output line per input row.
				if (linha == null || linha.length <= 0) {writer.println(); continue;}

				for (int i = 0; i < linha.length; i++) {
					if (linha[i] != null) {
						writer.print(String.format("%-" + columnWidths[i] + "s\t", linha[i]));
					} else {
						writer.print(String.format("%-" + columnWidths[i] + "s\t", ""));
					}
				}

				writer.println();
			}

			// The footer follows one blank line and ends without a newline.
			if (footer != null && !footer.isEmpty()) {
				writer.println();
				writer.print(footer);
			}

	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}


	private Arquivo novoArquivoPdf(byte[] conteudo) {
		return new Arquivo("relatorio.pdf", conteudo);
	}

	/**
	 * Marks the response as an attachment under the file's name and tells clients not to cache it.
	 */
	private void setResponseHeaders(Arquivo arquivo, HttpServletResponse response) {
		response.setHeader("Content-Disposition", "attachment; filename=" + arquivo.getNomeArquivo());
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");
	}

}
