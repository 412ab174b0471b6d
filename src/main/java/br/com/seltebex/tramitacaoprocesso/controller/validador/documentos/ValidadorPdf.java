/*
 * Checks uploaded PDF bytes in two stages and throws IOException with a Portuguese message on the
 * first failure. executarValidacao first runs raw byte scans that need no parser: the header in
 * the first 20 bytes, "%%EOF" in the last 1024, and any xref or trailer marker. Only then does it
 * load the bytes with PDFBox, reject a document with no pages, and inspect up to five sampled
 * pages plus the catalog. getFormatoArquivo supplies the "PDF" label to the base template.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ValidadorPdf extends ValidadorDeDocumentosTemplate {

    private static final Logger log = LoggerFactory.getLogger(ValidadorPdf.class);

    /**
     * The ^ anchor means find succeeds only when "%PDF-" and a digit-dot-digit version open the
     * scanned prefix.
     */
    private static final Pattern PDF_HEADER_PATTERN = Pattern.compile("^%PDF-\\d\\.\\d");
    private static final String EOF = "%%EOF";
    private static final int EOF_TAMANHO_BUFFER = 1024;
    private static final int HEADER_TAMANHO_CONSULTA = 20;
    private static final int LIMITE_PAGINAS_A_VALIDAR = 5;

    @Override
    protected void executarValidacao(byte[] fileBytes, String filename) throws IOException {
        executarValidacoesImportantes(fileBytes);
        executarValidacoesPorAmostragem(fileBytes);
    }

    @Override
    protected String getFormatoArquivo() {
        return "PDF";
    }

    /**
     * Runs before any parsing, so plainly broken or non-PDF bytes are rejected without loading
     * them into PDFBox.
     */
    private void executarValidacoesImportantes(byte[] fileBytes) throws IOException {
        log.info("Executando validações críticas...");
        validarHeader(fileBytes);
        validarEOF(fileBytes);
        validarXrefTable(fileBytes);
    }

    private void executarValidacoesPorAmostragem(byte[] fileBytes) throws IOException {
        log.info("Executando validações de conteúdo...");
        
        // try-with-resources closes the parsed document even when a page check throws. loadPDF
        // itself throws IOException for bytes PDFBox cannot parse.
        try (PDDocument documento = Loader.loadPDF(fileBytes)) {
            int totalPages = documento.getNumberOfPages();
            if (totalPages == 0) {
                throw new IOException("Documento sem páginas");
            }

            log.info("Documento contém {} páginas", totalPages);

            List<Integer> indicesSelecionados = selecionarPaginasDaAmostra(totalPages);
            validarPaginasPrincipais(documento, indicesSelecionados);
            validarCatalogoDoDocumento(documento);

            log.info("Validadas {} páginas estratégicas com sucesso", indicesSelecionados.size());
        }
    }

    private void validarHeader(byte[] fileBytes) throws IOException {
        int tamanhoHeader = Math.min(HEADER_TAMANHO_CONSULTA, fileBytes.length);
        // ISO-8859-1 maps each byte to exactly one char, so byte positions and string positions
        // line up. An empty array gives an empty string, which fails the pattern.
        String header = new String(fileBytes, 0, tamanhoHeader, StandardCharsets.ISO_8859_1);
        
        if (!PDF_HEADER_PATTERN.matcher(header).find()) {
            throw new IOException("Header PDF malformado");
        }
    }

    private void validarEOF(byte[] bytes) throws IOException {
        // For a 5000-byte file the scan covers bytes 3976 to 4999. A file shorter than 1024 bytes
        // is scanned whole.
        int inicioVarredura = Math.max(0, bytes.length - EOF_TAMANHO_BUFFER);
        String fimDoArquivo = new String(bytes, inicioVarredura, bytes.length - inicioVarredura, StandardCharsets.ISO_8859_1);
        
        if (!fimDoArquivo.contains(EOF)) {
            throw new IOException("EOF marker não encontrado - arquivo truncado ou corrompido");
        }
    }

    private void validarXrefTable(byte[] bytes) throws IOException {
        // Decodes and lowercases the whole file, so the cost grows with file size, and marker
        // matching ignores case.
        String conteudo = new String(bytes, StandardCharsets.ISO_8859_1);
        boolean temXref = conteudo.toLowerCase().contains("xref");
        boolean temTrailer = conteudo.toLowerCase().contains("trailer");
        boolean temStartXref = conteudo.toLowerCase().contains("startxref");
        
        // Falha apenas se nenhum dos marcadores estruturais estiver presente
        if (!temXref && !temTrailer && !temStartXref) {
            throw new IOException("Estrutura interna do PDF corrompida (xref/trailer ausente)");
        }
    }

    /**
     * Returns zero-based page indices. For up to five pages every page is checked. Otherwise five
     * spread positions are picked; for 10 pages that gives 0, 2, 5, 7 and 9.
     */
    private List<Integer> selecionarPaginasDaAmostra(int totalDePaginas) {
        if (totalDePaginas <= LIMITE_PAGINAS_A_VALIDAR) {
            return IntStream.range(0, totalDePaginas).boxed().toList();
        }

        return List.of(
            0,                              // Primeira
            totalDePaginas / 4,             // Um quarto
            totalDePaginas / 2,             // Meio
            3 * totalDePaginas / 4,         // Três quartos
            totalDePaginas - 1              // Última
        );
    }

    private void validarPaginasPrincipais(PDDocument documento, List<Integer> indices) throws IOException {
        PDFRenderer renderer = new PDFRenderer(documento);

        for (int i = 0; i < indices.size(); i++) {
            validarPaginaIndividual(documento, renderer, indices.get(i));
        }
    }

    private void validarPaginaIndividual(PDDocument document, PDFRenderer renderer, int indice) throws IOException {
        try {
            PDPage page = document.getPage(indice);
            validarEstruturaDaPagina(page, indice);
        } catch (IOException e) {
            // Adds the one-based page number to the message and keeps the cause, so index 4 is
            // reported as page 5.
            throw new IOException("Corrupção detectada na página " + (indice + 1) + ": " + e.getMessage(), e);
        }
    }

    private void validarEstruturaDaPagina(PDPage pagina, int indice) throws IOException {
        if (pagina.getMediaBox() == null) {
            throw new IOException("Página " + (indice + 1) + " sem MediaBox");
        }

        pagina.getResources();
    }

    private void validarCatalogoDoDocumento(PDDocument document) throws IOException {
        if (document.getDocumentCatalog() == null) {
            throw new IOException("Catálogo do documento é nulo");
        }
    }
}
