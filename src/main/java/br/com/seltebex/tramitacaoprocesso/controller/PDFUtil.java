package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfAssinaturaGuard;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.PaginarVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.FichaProcessoReportVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.RecuperaArquivo;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;

import jakarta.servlet.http.HttpServletResponse;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFUtil {

    private static final Logger log = LoggerFactory.getLogger(PDFUtil.class);

    /**
     * Gera um novo binário de especificação de páginas no documento.
     * @param pdfBytes : binário do documento PDF
     * @param objeto : contém o intervalo de páginas com as informações de início e
     *                 fim para a inserção da paginação.
     * @return novo binário do documento com a inserção de paginação
     */
    public static byte[] paginatePdf(byte[] pdfBytes, PaginarVO objeto) {
        byte[] resultado = null;
        try (PDDocument document = Loader.loadPDF(pdfBytes)) {
            // Pegar o número de páginas do documento
            int numberOfPages = document.getNumberOfPages();

            // Iterar sobre todas as páginas do documento
            for (int pageNum = 1; pageNum <= numberOfPages; pageNum++) {
                int numeroPagina;
                boolean ehAnexoEscaneado = false;
                PDPage originalPage = document.getPage(pageNum - 1);
                String text = "Página " + pageNum + " de " + numberOfPages;
                // When inicio is set, numbering is shifted. For example, inicio 5 on a 3-page
                // document gives "Página 5 de 7" up to "Página 7 de 7".
                if (objeto.getInicio() != null) {
                    numeroPagina = objeto.getInicio() + (pageNum - 1);
                    text = "Página " + numeroPagina + " de " + (objeto.getInicio() + numberOfPages - 1);
                }

                // Configurar a fonte e o tamanho do texto
                PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

                PDRectangle mediaBox = originalPage.getMediaBox();

                // Tamanho da fonte
                float fontSize = 10;

                // Página sem texto extraível é tratada como anexo escaneado
                PDFTextStripper pdfStripper = new PDFTextStripper();
                // The stripper's pages are 1-based, matching pageNum. A page whose extracted text
                // is blank is treated as scanned and gets a smaller font and a larger shrink.
                pdfStripper.setStartPage(pageNum);
                pdfStripper.setEndPage(pageNum);
                String pageText = pdfStripper.getText(document);
                if (pageText.equals("/r/n") || pageText.isBlank()) {
                    ehAnexoEscaneado = true;
                }

                //Efetua a paginação somente nas paginas com o intervalo selecionado
                if (pageNum >= objeto.getPaginaInicial() && pageNum <= objeto.getPaginaFinal()) {

                    // Adicionar a paginação no canto superior direito
                    try (PDPageContentStream contentStream = new PDPageContentStream(document, originalPage,
                                                                                             PDPageContentStream.AppendMode.PREPEND,
                                                                                             true)) {

                        // The PREPEND stream draws the page number first and then sets the scale
                        // that the page's original content inherits. The number therefore stays at
                        // full size while the rest of the page shrinks.
                        if (ehAnexoEscaneado) {
                            // fontSize is declared inside the loop, so the smaller size for
                            // scanned pages never leaks into the next page.
                            fontSize = 8.0f;
                            float reducePerc = 0.13f; //Percentual para encolhimento da folha
                            float newWidth = mediaBox.getWidth() - (mediaBox.getWidth() * reducePerc);
                            float newHeight = mediaBox.getHeight() - (mediaBox.getHeight() * reducePerc);

                            //Preserva o contexto anterior
                            contentStream.saveGraphicsState();
                            applyRotationAndPosition(contentStream, originalPage.getRotation(), mediaBox, font, fontSize,
                                                     text, 96.0f, 98.5f);

                            //Ajusta o tamanho da folha para ter espaço para a paginação
                            contentStream.saveGraphicsState();
                            //Altera o tamanho da folha e centraliza na página
                            contentStream.transform(Matrix.getScaleInstance(1.0f - reducePerc, 1.0f - reducePerc));
                            // The translate runs after the scale, so its offsets are in scaled
                            // units. For an A4 page of 595x842 at 0.87, the offsets are about 38.7
                            // horizontally and 109.5 vertically, which pushes the shrunk page
                            // toward the top and leaves the strip above for the page number.
                            contentStream.transform(Matrix.getTranslateInstance(mediaBox.getWidth() / 2.0f - newWidth / 2.0f,
                                                                                mediaBox.getHeight() - newHeight));
                            //Preserva o novo contexto
                            contentStream.saveGraphicsState();

                            // Fecha o stream PREPEND
                            contentStream.close();
                        } else {
                            float reducePerc = 0.04f; // Percentual para encolhimento da folha

                            float newWidth = mediaBox.getWidth() - (mediaBox.getWidth() * reducePerc);
                            float newHeight = mediaBox.getHeight() - (mediaBox.getHeight() * reducePerc);

                            //Preserva o contexto anterior
                            contentStream.saveGraphicsState();
                            applyRotationAndPosition(contentStream, originalPage.getRotation(), mediaBox, font, fontSize,
                                                     text,92.0f, 98.0f);

                            //Ajusta o tamanho da folha para ter espaço para a paginação
                            contentStream.saveGraphicsState();
                            //Altera o tamanho da folha e centraliza na página
                            contentStream.transform(Matrix.getScaleInstance(0.94f, 0.94f));
                            contentStream.transform(Matrix.getTranslateInstance(mediaBox.getWidth() / 2.0f - newWidth / 2.0f,
                                                                                mediaBox.getHeight() - newHeight));
                            //Preserva o novo contexto
                            contentStream.saveGraphicsState();
                            // Fecha o stream PREPEND
                            contentStream.close();
                        }
                    }

                    //Restaura ao final da página os estados gráficos salvos no início
                    try (PDPageContentStream contentStream = new PDPageContentStream(document, originalPage,
                                                                                             PDPageContentStream.AppendMode.APPEND,
                                                                                             true)) {
                        // These restores run after the page's own content and close the states
                        // saved by the PREPEND stream, so the scale and translate apply only to
                        // the original content. Any change to the number of saves above must be
                        // matched here.
                        contentStream.restoreGraphicsState(); // Restaura o estado do contexto
                        contentStream.restoreGraphicsState(); // Restaura o estado do contexto
                        contentStream.restoreGraphicsState(); // Restaura o estado do contexto
                    }
                }
            }
            // Salvar o documento modificado
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            document.save(outputStream);
            document.close();

            // Retornar o array de bytes do documento modificado
            resultado = outputStream.toByteArray();
        } catch (IOException e) {
            // Every IOException, including one from saving, is reported as a corrupted file.
            throw new TramitacaoProcessoBusinessException(
                    "Houve um problema ao visualizar o documento. O arquivo está corrompido.", e);
        }

        return resultado;
    }

    /**
     * percentualX and percentualY are percentages of the free space and of the page size. For a
     * 595x842 page, text 80 wide, and 96/98.5: x = (595 - 80) * 0.96 ≈ 494.4 and y = 842 * 0.985 ≈
     * 829.4.
     */
    private static void applyRotationAndPosition(PDPageContentStream contentStream, Integer rotation, PDRectangle mediaBox,
                                                 PDType1Font font, float fontSize, String text, float percentualX,
                                                 float percentualY) throws IOException {
        // Medir o comprimento do texto
        float titleWidth = font.getStringWidth(text) / 1000 * fontSize;
        contentStream.beginText();
        contentStream.setFont(font, fontSize);

        // Aplicar a rotação ao conteúdo da página
        if (rotation > 0) {
            // For 90 and 270 the visible width is the mediaBox height, so the two dimensions swap
            // in the offsets. Positive rotations other than 90, 180 and 270 get no text matrix and
            // no offset.
            if (rotation == 90) {
                Matrix matrix = Matrix.getRotateInstance(Math.toRadians(90), 0, 0);
                matrix.translate(0, -mediaBox.getHeight());
                contentStream.setTextMatrix(matrix);
                contentStream.newLineAtOffset(
                        (mediaBox.getHeight() - titleWidth) / 100 * percentualX,
                        mediaBox.getHeight() / 100 * percentualY);
            } else if (rotation == 180) {
                Matrix matrix = Matrix.getRotateInstance(Math.toRadians(180), 0, 0);
                matrix.translate(-mediaBox.getWidth(), -mediaBox.getHeight());
                contentStream.setTextMatrix(matrix);
                contentStream.newLineAtOffset((mediaBox.getWidth() - titleWidth) / 100 * percentualX,
                                              mediaBox.getHeight() / 100 * percentualY);
            } else if (rotation == 270) {
                Matrix matrix = Matrix.getRotateInstance(Math.toRadians(270), 0, 0);
                matrix.translate(-mediaBox.getHeight(), 0);
                contentStream.setTextMatrix(matrix);
                contentStream.newLineAtOffset((mediaBox.getHeight() - titleWidth) / 100 * percentualX,
                                              mediaBox.getWidth() / 100 * percentualY);
            }
        } else {
            // Adicionar texto no canto superior direito
            contentStream.newLineAtOffset((mediaBox.getWidth() - titleWidth) / 100 * percentualX,
                                          mediaBox.getHeight() / 100 * percentualY);
        }

        contentStream.showText(text);
        contentStream.endText();
    }

    /**
     * Aplica a autenticação no documento PDF
     * @param pdfBytes : binário do documento PDF
     * @param codigoAutenticacao : hash de autenticação
     * @param ficha quando fornecida, agrega na autenticidade o link para os anexos,
     *              o nome do operador logado e a data de impressão.
     * @return novo binário do documento com a autenticação aplicada
     */
    public static byte[] autenticar(byte[] pdfBytes, String codigoAutenticacao, FichaProcessoReportVO ficha) {
        // All changes happen inside the lambda on the bytes that PdfAssinaturaGuard passes to it.
        // The result of protegerDeModificacao is returned as is.
        return PdfAssinaturaGuard.protegerDeModificacao(pdfBytes,
                bytes -> aplicarAutenticacao(bytes, codigoAutenticacao, ficha));
    }

    private static byte[] aplicarAutenticacao(byte[] pdfBytes, String codigoAutenticacao, FichaProcessoReportVO ficha) {
        byte[] resultado = null;

        try (PDDocument document = Loader.loadPDF(pdfBytes)) {
            // Pegar o número de páginas do documento
            int numberOfPages = document.getNumberOfPages();
            // Iterar sobre todas as páginas do documento
            for (int pageNum = 1; pageNum <= numberOfPages; pageNum++) {
                PDPage originalPage = document.getPage(pageNum - 1);
                String textoLateral = "";

                // Without a ficha, only the authentication code is written, with no link, operator
                // or date.
                if (ficha != null) {
                    String textoAutenticacao = " Autenticidade: " + codigoAutenticacao + " - Validação pelo link: "
                            + ficha.getUrlConsultaAnexo();
                    String operadorData = " - Impresso por " + ficha.getOperadorLogado() + " em "
                            + (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(ficha.getDtAtual()));

                    textoLateral = textoAutenticacao + operadorData;
                } else {
                    textoLateral = " Autenticidade: " + codigoAutenticacao;
                }

                PDRectangle mediaBox = originalPage.getMediaBox();

                int anguloRotacao = originalPage.getRotation();
                boolean ehPaisagem = isPaginaPaisagem(mediaBox, anguloRotacao);

                // Adicionar a autenticação na lateral da página
                try (PDPageContentStream contentStream = new PDPageContentStream(document, originalPage,
                                                                                         PDPageContentStream.AppendMode.APPEND,
                                                                                         true, true)) {

                    // Configurar a rotação para alinhar perpendicular ao fundo da página
                    Matrix matrix = null;

                    if (ehPaisagem) {
                        // The pivot is a fixed point and is not taken from mediaBox, so the
                        // rotated text sits at the same absolute position whatever the page size.
                        // Only the landscape check chooses between the two points.
                        matrix = Matrix.getRotateInstance(Math.PI / 2, 838, 50);
                    } else {
                        matrix = Matrix.getRotateInstance(Math.PI / 2, 592, 50);
                    }

                    contentStream.transform(matrix);

                    // Escrever o texto na página
                    contentStream.beginText();
                    contentStream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 7);
                    contentStream.showText(textoLateral);
                    contentStream.endText();
                }
            }

            // Salvar o documento modificado
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            document.save(outputStream);

            // Retornar o array de bytes do documento modificado
            resultado = outputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Erro ao tentar fechar stream", e);
        }

        return resultado;
    }

    /**
     * Retorna o total de páginas de um arquivo pdf.
     * @param pdfBytes : binário do documento PDF
     * @return Total de páginas do arquivo pdf
     */
    public static Integer obterQuantidadePaginas(byte[] pdfBytes) {
        // Null or empty input is rejected before parsing, with its own message.
        if (pdfBytes == null || pdfBytes.length == 0) {
            throw new TramitacaoProcessoBusinessException(
                    "Erro ao tentar contabilizar número de páginas: conteúdo do arquivo indisponível.");
        }

        try (PDDocument doc = Loader.loadPDF(pdfBytes)) {
            PDPageTree pages = doc.getPages();
            return pages.getCount();
        } catch (IOException e) {
            throw new TramitacaoProcessoBusinessException("Erro ao tentar contabilizar número de páginas", e);
        }
    }

    /**
     * Insere o rodapé com texto de autenticidade no documento PDF.
     * Quebra o texto de autenticidade em linhas conforme a largura da página e aumenta a página para acomodar o rodapé.
     *
     * @param pdfBytes O documento PDF original como um array de bytes.
     * @param texto O texto de autenticidade a ser inserido como rodapé.
     * @return O documento PDF modificado com o rodapé como um array de bytes.
     */
    public static byte[] inserirAutenticidadeDocumento(byte[] pdfBytes, String texto) {
        return PdfAssinaturaGuard.protegerDeModificacao(pdfBytes,
                bytes -> aplicarAutenticidadeDocumento(bytes, texto));
    }

    private static byte[] aplicarAutenticidadeDocumento(byte[] pdfBytes, String texto) {
        // Carregar o PDF original
        try (PDDocument doc = Loader.loadPDF(pdfBytes); PDDocument pdDocument = new PDDocument()) {
            PDPageTree pages = doc.getPages();
            // Output pages go into a new document, because each page gets a larger size. The
            // original page is drawn into it as a form.
            // Para cada página do PDF original
            for (int i = 0; i < pages.getCount(); i++) {
                PDPage page = pages.get(i);

                // Obter o MediaBox da página original
                PDRectangle mediaBox = page.getMediaBox();

                float fontSize = 8;
                float lineSpace = 1;
                float leading = (lineSpace * fontSize); // Espaço entre as linhas

                float marginBottom = 5;

                float width = mediaBox.getWidth();

                float paddingX = 5; // padding que será subtraido do tamanho final do rodapé, utilizar como da esquerda e direita

                PDType1Font pdfFont = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

                String text = texto;
                List<String> lines = new ArrayList<String>();
                int lastSpace = -1;

                // This is a greedy word wrap. lastSpace holds the last break that still fit. When
                // even the first word is wider than the line, the whole word is emitted on its own
                // line instead of being cut.
                while (text.length() > 0) {
                    int spaceIndex = text.indexOf(' ', lastSpace + 1);
                    if (spaceIndex < 0)
                        spaceIndex = text.length();

                    String subString = text.substring(0, spaceIndex);
                    float size = fontSize * pdfFont.getStringWidth(subString) / 1000;

                    if (size > width - 2 * paddingX) {
                        if (lastSpace < 0) {
                            lastSpace = spaceIndex;
                        }
                        subString = text.substring(0, lastSpace);
                        lines.add(subString);
                        // trim removes the space left at the front of the remaining text. Leading
                        // spaces in the original text are also lost once a break happens.
                        text = text.substring(lastSpace).trim();
                        lastSpace = -1;

                    } else if (spaceIndex == text.length()) {
                        lines.add(text);
                        text = "";
                    } else {
                        lastSpace = spaceIndex;
                    }
                }

                // Because reducePerc is (totalHeight + marginBottom) / height, the page grows by
                // exactly the footer band. For A4 with 2 lines: 16 + 5 = 21, reducePerc = 21/842 ≈
                // 0.0249, and the new page is about 609.8 x 863.
                float totalHeight = lines.size() * leading; // Altura total do texto

                float reducePerc = (totalHeight + marginBottom) / mediaBox.getHeight();

                float scale = 1 + reducePerc;

                float newWidth = mediaBox.getWidth() * scale;
                float newHeight = mediaBox.getHeight() * scale;

                PDPage newPage = new PDPage(new PDRectangle(newWidth, newHeight));

                pdDocument.addPage(newPage); // Adicionar a página ao documento

                PDPageContentStream contentStream = new PDPageContentStream(pdDocument, newPage); // Criar um novo stream de conteúdo para a nova página

                // importPageAsForm takes a document and an index, so each page is wrapped in its
                // own one-page document and imported at index 0.
                PDDocument documentoOriginal = new PDDocument();
                PDPage pagina = page;
                documentoOriginal.addPage(pagina);

                float startX = (newWidth / 2) - (width / 2);
                float startY = (totalHeight + marginBottom); // Defina a posição inicial Y

                // desenha um retangulo branco para marca onde será impresso o texto de autenticidade
                contentStream.setStrokingColor(0, 0, 0);
                contentStream.setNonStrokingColor(1f, 1f, 1f);
                contentStream.addRect(startX, (startY - (lines.size() * leading)) - lineSpace, width, totalHeight);
                contentStream.fillAndStroke();
                contentStream.setNonStrokingColor(0, 0, 0);

                // A single line starts at the left padding. With two or more lines, each line is
                // centred across the original page width.
                if (lines.size() < 2) {
                    contentStream.beginText();
                    contentStream.setFont(pdfFont, fontSize);
                    contentStream.newLineAtOffset(startX + paddingX, startY - leading);

                    for (String line : lines) {
                        contentStream.showText(line);
                        contentStream.newLineAtOffset(0, -leading);
                    }

                    contentStream.endText();
                } else {
                    for (String line : lines) {
                        float size = fontSize * pdfFont.getStringWidth(line) / 1000;
                        float free = width - size;

                        contentStream.beginText();
                        contentStream.setFont(pdfFont, fontSize);
                        contentStream.newLineAtOffset(startX + (free / 2), startY - leading);
                        contentStream.showText(line);

                        contentStream.endText();
                        startY -= leading;
                    }
                }

                //Adiciona a página original ao stream de conteúdo
                LayerUtility layerUtility = new LayerUtility(pdDocument);
                PDFormXObject topForm = layerUtility.importPageAsForm(documentoOriginal, 0);
                // This offset places the original page flush with the top of the enlarged page.
                // The gap left below it equals the footer band, which is 21 in the A4 example, and
                // the width gain is split evenly between the two sides, about 7.4 each.
                contentStream.transform(Matrix.getTranslateInstance((newWidth / 2) - (mediaBox.getWidth() / 2), newHeight - mediaBox.getHeight()));
                contentStream.drawForm(topForm);
                documentoOriginal.close();

                contentStream.close();
            }

            // Salvar o documento modificado em um array de bytes
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Only the new document is saved. The loaded source is closed by the try block.
            pdDocument.save(outputStream);
            pdDocument.close();
            return outputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Erro ao tentar fechar stream", e);
        }
    }

    /**
     * Insere a paginação em anexo PDF, indicando a página corrente e o total de páginas.
     * @param anexoModificado binário do anexo PDF
     * @param totalPaginas total de páginas exibido na paginação
     * @param paginaInicial deslocamento somado ao número de cada página
     * @return novo binário do anexo com a paginação
     */
    public static byte[] inserirPaginacao(byte[] anexoModificado, int totalPaginas, int paginaInicial) {
        try (PDDocument doc = Loader.loadPDF(anexoModificado)) {
            // With security removed, the saved result is written without the source document's
            // encryption.
            doc.setAllSecurityToBeRemoved(true); // Remover proteções de segurança, se houver
            for (int p = 0; p < doc.getNumberOfPages(); p++) {
                PDPage page = doc.getPage(p);
                PDRectangle mediaBox = page.getMediaBox();

                // paginaInicial is an offset and not the first number shown. With 0 the first page
                // reads "Página 1". With 10 it reads "Página 11 de totalPaginas".
                int pageNum = p + 1 + paginaInicial; // Ajuste para a página inicial desejada
                String textoPaginacao = "Página " + pageNum + " de " + totalPaginas;
                PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
                float fontSize = 10.0f;

                try (PDPageContentStream contentStream = new PDPageContentStream(doc, page,
                        PDPageContentStream.AppendMode.APPEND, true, true)) {
                    // Saving and restoring around the text keeps the text matrix and font from
                    // affecting anything appended later.
                    contentStream.saveGraphicsState();
                    applyRotationAndPosition(contentStream, page.getRotation(), mediaBox, font, fontSize, textoPaginacao, 96.0f, 98.5f);
                    contentStream.restoreGraphicsState();
                }
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            doc.save(outputStream);
            return outputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Erro ao inserir paginação no PDF", e);
        }
    }

    public static byte[] inserirModificacoesAnexo(ModificacoesAnexoVO modificacoes) {
        return PdfAssinaturaGuard.protegerDeModificacao(modificacoes.getAnexo(),
                bytes -> aplicarModificacoesAnexo(modificacoes));
    }

    private static byte[] aplicarModificacoesAnexo(ModificacoesAnexoVO modificacoes) {
        try (PDDocument doc = Loader.loadPDF(modificacoes.getAnexo())) {
            doc.setAllSecurityToBeRemoved(true); // Remover proteções de segurança, se houver

            // Aplicar a autenticidade e a redução de escala em cada página
            for (int p = 0; p < doc.getNumberOfPages(); p++) {

                PDPage page = doc.getPage(p);
                PDRectangle mediaBox = page.getMediaBox();
                float reducePerc = 0.02f; // Defina o percentual de redução desejado
                float newWidth = mediaBox.getWidth() - (mediaBox.getWidth() * reducePerc);
                float newHeight = mediaBox.getHeight() - (mediaBox.getHeight() * reducePerc);
                boolean ehAnexoEscaneado = false;
                boolean autenticado = modificacoes.getAutenticidade() != null;


                // Página sem texto extraível é tratada como anexo escaneado
                PDFTextStripper pdfStripper = new PDFTextStripper();
                pdfStripper.setStartPage(p+1);
                pdfStripper.setEndPage(p+1);
                String pageText = pdfStripper.getText(doc);
                if (pageText.equals("/r/n") || pageText.isBlank()) {
                    ehAnexoEscaneado = true;
                }

                //Insere a autenticidade se houver
                try (PDPageContentStream contentStream = new PDPageContentStream(doc, page,
                                                                                         PDPageContentStream.AppendMode.PREPEND,
                                                                                         true)) {
                    if (autenticado) {
                        float fontSize = 8;
                        float lineSpace = 1;
                        float leading = (lineSpace * fontSize); // Espaço entre as linhas

                        float marginBottom = 5;

                        float width = mediaBox.getWidth();

                        float paddingX = 5; // padding que será subtraido do tamanho final do rodapé, utilizar como da esquerda e direita

                        float textWidth = width - (2 * paddingX);

                        PDType1Font pdfFont = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

                        String text = modificacoes.getAutenticidade().getTextoAutenticidade();
                        List<String> lines = new ArrayList<String>();
                        int lastSpace = -1;

                        while (text.length() > 0) {
                            int spaceIndex = text.indexOf(' ', lastSpace + 1);
                            if (spaceIndex < 0)
                                spaceIndex = text.length();

                            String subString = text.substring(0, spaceIndex);
                            float size = fontSize * pdfFont.getStringWidth(subString) / 1000;

                            if (size > textWidth) {
                                if (lastSpace < 0) lastSpace = spaceIndex;

                                subString = text.substring(0, lastSpace);
                                lines.add(subString);
                                text = text.substring(lastSpace).trim();
                                lastSpace = -1;

                            } else if (spaceIndex == text.length()) {
                                lines.add(text);
                                text = "";
                            } else {
                                lastSpace = spaceIndex;
                            }
                        }

                        float totalHeight = lines.size() * leading; // Altura total do texto
                        // The larger base shrink for pages without extractable text applies only
                        // when autenticado is true. Without authenticity, every page uses 0.02.
                        if (ehAnexoEscaneado) {
                            reducePerc = 0.11f; //Percentual para encolhimento da folha fora a quantidade de linhas da autenticidade
                        }
                        // The footer fraction is added on top of the base shrink. For A4 with one
                        // line: 0.02 + (8 + 5)/842 ≈ 0.0354. For a scanned page, the base becomes
                        // 0.11 first, and that only happens when there is an authenticity text.
                        reducePerc += (totalHeight + marginBottom) / mediaBox.getHeight();
                        newWidth = mediaBox.getWidth() - (mediaBox.getWidth() * reducePerc);
                        newHeight = mediaBox.getHeight() - (mediaBox.getHeight() * reducePerc);

                        float startX = (width / 2) - (textWidth / 2);
                        float startY = (totalHeight + marginBottom); // Defina a posição inicial Y

                        // desenha um retangulo branco para marca onde será impresso o texto de autenticidade
                        contentStream.setStrokingColor(0, 0, 0);
                        contentStream.setNonStrokingColor(1f, 1f, 1f);
                        contentStream.addRect(startX, (startY - (lines.size() * leading)) - lineSpace, textWidth, totalHeight);
                        contentStream.fillAndStroke();
                        contentStream.setNonStrokingColor(0, 0, 0);
                        if (lines.size() < 2) {
                            contentStream.beginText();
                            contentStream.setFont(pdfFont, fontSize);
                            contentStream.newLineAtOffset((startX + paddingX), startY - leading);

                            for (String line : lines) {
                                contentStream.showText(line);
                                contentStream.newLineAtOffset(0, -leading);
                            }

                            contentStream.endText();
                        } else {
                            for (String line : lines) {
                                float size = fontSize * pdfFont.getStringWidth(line) / 1000;
                                float free = width - size;

                                contentStream.beginText();
                                contentStream.setFont(pdfFont, fontSize);
                                // startX equals paddingX here, so centring on the full width (free
                                // / 2) keeps the lines inside the white rectangle.
                                contentStream.newLineAtOffset(free / 2, startY - leading);
                                contentStream.showText(line);

                                contentStream.endText();
                                startY -= leading;
                            }
                        }

                        // This extra save happens only when there is authenticity text. The footer
                        // is drawn before the scale is applied, so it stays at full size at the
                        // bottom of the page.
                        contentStream.saveGraphicsState(); // preserva o contexto para aplicar a escala e evitar sobreposição de informações
                    }

                    //Diminui a escala do tamanho da folha para exibir a paginação
                    contentStream.saveGraphicsState(); // preserva o contexto para aplicar a escala e evitar sobreposição de informações
                    // Ajuste da escala da página para diminuir
                    contentStream.transform(Matrix.getScaleInstance(1.0f - reducePerc, 1.0f - reducePerc));
                    // The extra 15 lowers the shrunk content so it does not crowd the top edge.
                    // The offset is in scaled units, because it is applied after the scale.
                    contentStream.transform(Matrix.getTranslateInstance(mediaBox.getWidth() / 2.0f - newWidth / 2.0f,
                                                                        mediaBox.getHeight() - newHeight - 15.0f));
                    // Fecha o stream PREPEND
                    contentStream.close();
                }

                //Restaura ao final da página os estados gráficos salvos no início
                try (PDPageContentStream contentStream = new PDPageContentStream(doc, page,
                                                                                         PDPageContentStream.AppendMode.APPEND,
                                                                                         true)) {
                    // These restores close, after the page's original content, the states saved at
                    // the start by the PREPEND stream.
                    if (autenticado) {
                        contentStream.restoreGraphicsState(); // Restaura o estado do contexto
                    }
                    contentStream.restoreGraphicsState(); // Restaura o estado do contexto
                }
            }

            // Salvar o documento modificado
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            doc.save(outputStream);
            doc.close();
            // Retornar o array de bytes do documento modificado
            return outputStream.toByteArray();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            // The original exception is only logged. The exception thrown here carries no cause.
            throw new TramitacaoProcessoBusinessException("Houve um problema ao acessar o documento ou anexo. O arquivo está corrompido.");
        }
    }

    /**
     * Realiza compactação em zip da lista de arquivos enviada por parâmetro
     *
     * @param anexosParaCompactar mapa de nome do arquivo para seu conteúdo em base64
     * @param zipFileName nome do arquivo zip, sem a extensão
     * @param response resposta HTTP onde o zip é escrito
     */
    public static void zipBase64Files(Map<String,String> anexosParaCompactar, String zipFileName, HttpServletResponse response) {
        log.info(" INÍCIO zipBase64Files ");
        response.setContentType("application/zip");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + zipFileName + ".zip\"");

        try {
            OutputStream fos = response.getOutputStream();
            ZipOutputStream zipOut = new ZipOutputStream(fos);

            for (Map.Entry<String, String> pair : anexosParaCompactar.entrySet()) {
                // Only this exact data URI prefix is removed. Any other prefix reaches the
                // decoder, and invalid Base64 throws IllegalArgumentException, which is not caught
                // here.
                String base64Data = pair.getValue().replaceAll("data:application/pdf;base64,", "");
                byte[] data = Base64.getDecoder().decode(base64Data);
                ByteArrayInputStream bis = new ByteArrayInputStream(data);

                // The map key becomes the entry name. Keys are unique in a Map, so entries never
                // collide by name.
                zipOut.putNextEntry(new ZipEntry(pair.getKey()));

                byte[] bytes = new byte[1024];
                int length;
                // ByteArrayInputStream.read returns -1 only at the end, so the loop copies the
                // whole buffer.
                while ((length = bis.read(bytes)) >= 0) {
                    zipOut.write(bytes, 0, length);
                }

                bis.close();
                zipOut.closeEntry();
            }

            zipOut.close();
            fos.close();
            log.info(" FIM zipBase64Files ");
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new TramitacaoProcessoBusinessException("Erro ao compactar os arquivos.", e);
        }
    }

    /**
     * Método utilizado para conversão de imagens
     * para o formato PDF, utilizando apache pdfbox.
     * @param imgBytes array de bytes com a imagem
     * @return retorna um novo array de bytes com a imagem em formato PDF.
     */
    public static byte[] converterImagemParaPDF(byte[] imgBytes) {
        PDDocument pdDocumento = new PDDocument();
        boolean isPaisagem = false;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (pdDocumento) {
            // Any failure, including an unsupported image format, makes the method return null.
            PDImageXObject pdImagem = PDImageXObject.createFromByteArray(pdDocumento, imgBytes, "imgAnexoFicha");
            int larguraImg = pdImagem.getWidth();
            int alturaImg = pdImagem.getHeight();
            PDPage pagina;

            // An image counts as landscape only when it is strictly wider than tall. Square images
            // use the portrait A4 page.
            if (larguraImg > alturaImg) {
                isPaisagem = true;
                pagina = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
            } else {
                pagina = new PDPage(PDRectangle.A4);
            }

            pdDocumento.addPage(pagina);

            Dimension resultadoLarguraAltura = formatarTamanhosImagemPdf(larguraImg, alturaImg, isPaisagem);

            PDPageContentStream contents = new PDPageContentStream(pdDocumento, pagina);

            // The image is drawn from the bottom-left corner with a 1-unit margin, at the fitted
            // size.
            contents.drawImage(pdImagem, 1, 1, resultadoLarguraAltura.width, resultadoLarguraAltura.height);
            contents.close();
            pdDocumento.save(outputStream);
            pdDocumento.close();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return outputStream.toByteArray();
    }


    /**
     * A 90 or 270 rotation swaps the displayed width and height, so the mediaBox dimensions are
     * swapped before comparing. A square page is portrait.
     */
    private static boolean isPaginaPaisagem(PDRectangle mediaBox, int anguloRotacao) {
        float width = 0f, height = 0f;

        if (anguloRotacao == 90 || anguloRotacao == 270) {
            width = mediaBox.getHeight();
            height = mediaBox.getWidth();
        } else {
            width = mediaBox.getWidth();
            height = mediaBox.getHeight();
        }

        if (width > height) {
            return true;
        }

        return false;
    }

    /**
     * Fits the image inside A4 while keeping its aspect ratio, using integer division, and never
     * enlarges it. Example for 1200x900 in landscape (842x595): the width caps to 842 and the
     * height becomes 631; 631 > 595, so the height becomes 595 and the width 793.
     */
    private static Dimension formatarTamanhosImagemPdf(int larguraImg, int alturaImg, boolean isPaisagem) {
        int novaLargura = larguraImg;
        int novaAltura = alturaImg;
        float larguraPdfPadrao, alturaPdfPadrao;

        if (isPaisagem) {
            larguraPdfPadrao = PDRectangle.A4.getHeight();
            alturaPdfPadrao = PDRectangle.A4.getWidth();
        } else {
            larguraPdfPadrao = PDRectangle.A4.getWidth();
            alturaPdfPadrao = PDRectangle.A4.getHeight();
        }

        if (larguraImg > larguraPdfPadrao) {
            novaLargura = (int) larguraPdfPadrao;
            novaAltura = (novaLargura * alturaImg) / larguraImg;
        }
        // This is checked after the width step, so an image too large in both dimensions ends up
        // limited by whichever side is tighter.
        if (novaAltura > alturaPdfPadrao) {
            novaAltura = (int) alturaPdfPadrao;
            novaLargura = (novaAltura * larguraImg) / alturaImg;
        }

        return new Dimension(novaLargura, novaAltura);
    }

    /**
     * Método utilizado para conversão de arquivos
     * DOCX para o formato PDF, utilizando apache poi.
     * @param docxBytes array de bytes
     * @param diretorio diretório onde o PDF temporário é gravado
     * @return retorna um novo array de bytes em formato PDF.
     */
    public static byte[] converterDocXParaPDF(byte[] docxBytes, String diretorio) {

        try {
            ByteArrayInputStream arq = new ByteArrayInputStream(docxBytes);
            // The PDF is written to a fixed name inside diretorio, read back through
            // RecuperaArquivo, and then deleted.
            try (FileOutputStream outputStream = new FileOutputStream(diretorio + "/tempPdf.pdf")) {

                XWPFDocument document = new XWPFDocument(arq);

                PdfOptions options = PdfOptions.create();
                PdfConverter.getInstance().convert(document, outputStream, options);
            }
        } catch (Throwable e) {
            new File(diretorio + "/tempPdf.pdf").delete();
            log.error(e.getMessage(), e);
            throw new RuntimeException("Erro ao converter o documento DOCX para PDF", e);
        }

        byte[] pdfBytes = new RecuperaArquivo().getFile("tempPdf.pdf", diretorio);

        File pdfTemporario = new File(diretorio + "/tempPdf.pdf");
        // The result of delete is ignored, so a file that could not be removed stays in diretorio.
        pdfTemporario.delete();

        return pdfBytes;
    }


    /**
     * Força a extensão ".PDF" do nome do arquivo para minúsculas.
     * @param nomeOriginal nome original do arquivo
     * @return nome com a extensão ".pdf", ou o próprio nome quando nulo ou em branco
     */
    public static String normalizarExtensaoPdf(String nomeOriginal) {
        // Null and blank names are returned unchanged.
        if (nomeOriginal == null || nomeOriginal.isBlank()) {
            return nomeOriginal;
        }

        String nomeFormatado = nomeOriginal;
        // Only an exact uppercase ".PDF" is changed. For example, "ATA.PDF" becomes "ATA.pdf",
        // while ".Pdf" and ".pDF" are left as they are.
        if (nomeFormatado.endsWith(".PDF")) {
            nomeFormatado = nomeFormatado.substring(0, nomeFormatado.length() - 4) + ".pdf";
        }

        return nomeFormatado;
    }


}
