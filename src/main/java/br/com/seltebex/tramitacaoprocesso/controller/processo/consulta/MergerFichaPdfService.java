/*
 * Builds the PDF for a ficha: each concrete subclass is keyed by getTipo and implements
 * exportaFichaParaPdf, while the helpers here do the merging. initPdfMergerUtility sets the
 * merger's output file. mergeSumarioComAnexos then writes the summary bytes, queues them first,
 * queues each attachment and merges everything. Attachments that fail are logged and left out, so
 * the ficha is still produced. The returned paths feed removeArquivo for cleanup.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.PDFMergerUtilityInterceptor;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrdenacaoAnexosFicha;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MergerFichaPdfService {
    private static final Logger log = LoggerFactory.getLogger(MergerFichaPdfService.class);
    public abstract OrdenacaoAnexosFicha getTipo();


    protected abstract File exportaFichaParaPdf(FichaPdfVO fichaPdfVO) throws IOException;

    protected List<Path> mergeSumarioComAnexos(PDFMergerUtilityInterceptor pdfMergerUtility, FichaPdfVO fichaPdfVO, FichaPdfGrupoVO fichaPdfGrupoVO, File tempFile) throws IOException {
        // The summary overwrites tempFile and becomes the first source; when the same file was
        // given to initPdfMergerUtility, the merge result replaces it.
        Files.write(tempFile.toPath(), fichaPdfGrupoVO.getSumarioBytes());
        pdfMergerUtility.addSource(tempFile);
        List<Path> pathArquivos = mergeArquivos(pdfMergerUtility, fichaPdfVO, fichaPdfGrupoVO, new ArrayList<>());
        pdfMergerUtility.setDocumentMergeMode( PDFMergerUtility.DocumentMergeMode.OPTIMIZE_RESOURCES_MODE );
        // Resources are optimized and PDFBox caches streams in temp files rather than memory,
        // which keeps large attachments out of the heap.
        pdfMergerUtility.mergeDocuments(  IOUtils.createTempFileOnlyStreamCache());
        return pathArquivos;
    }

    protected List<Path> mergeArquivos(PDFMergerUtilityInterceptor pdfMergerUtility, FichaPdfVO fichaPdfVO, FichaPdfGrupoVO fichaPdfGrupoVO, List<Path> paths) throws IOException {
        // Null names are dropped.
        List<String> arquivos = fichaPdfGrupoVO.getNomeArquivos().stream().filter(Objects::nonNull).toList();
        for (String file : arquivos) {
            String caminho = fichaPdfVO.getDiretorio() + "/" + file;
            // Type comes from the lowercased extension; "docx" and unknown extensions reach the
            // default branch and are only logged.
            String tipoArquivo = new PdfMergerService().verificaTipoArquivo(file);
            try {
                switch (tipoArquivo) {
                    case "pdf" -> {
                        File pdf = new File(file);
                        pdfMergerUtility.addSource(pdf);
                        paths.add(pdf.toPath());
                    }
                    case "imagem" -> {
                        // The resolved path must stay inside the ficha directory or an IOException
                        // skips this attachment.
                        byte[] imagemBytes = FileUtils.readFileToByteArray(arquivoNoDiretorio(fichaPdfVO.getDiretorio(), caminho));
                        byte[] imgConvertida = PDFUtil.converterImagemParaPDF(imagemBytes);
                        // A null conversion skips the image without adding a source or path.
                        if (imgConvertida == null) {
                            continue;
                        }
                        imgConvertida = PDFUtil.autenticar(imgConvertida, fichaPdfVO.getCodigoAutenticacao(), fichaPdfVO.getFicha());
                        File imagem = new PdfMergerService().salvarByteArrayComoArquivoTemporario(imgConvertida, "temp_imagem_", ".pdf");
                        paths.add(imagem.toPath());
                        pdfMergerUtility.addSource(imagem);
                    }
                    default -> log.warn("Arquivo " + file + " não pode ser covertido em pdf");
                }
            } catch (IOException | RuntimeException e) {
                log.warn("Anexo {} indisponivel ou ilegivel: a ficha sera gerada sem este anexo.", file, e);
            }
        }

        return paths;
    }
    protected PDFMergerUtilityInterceptor initPdfMergerUtility(File tempFile) throws IOException {
        PDFMergerUtilityInterceptor pdfMergerUtility = new PDFMergerUtilityInterceptor();
        pdfMergerUtility.setDestinationFileName(tempFile.getAbsolutePath());
        return pdfMergerUtility;
    }


    /**
     * Normalizes both paths before comparing, so "../" cannot escape: diretorio "/dados", caminho
     * "/dados/../etc/a.png" gives "/etc/a.png", which is not under "/dados" and throws.
     * Path.startsWith compares whole name elements, so "/dados2/a.png" is also rejected.
     */
    private static File arquivoNoDiretorio(String diretorio, String caminho) throws IOException {
        Path base = Paths.get(diretorio + "/").toAbsolutePath().normalize();
        Path alvo = Paths.get(caminho).toAbsolutePath().normalize();
        if (!alvo.startsWith(base)) {
            throw new IOException("Arquivo fora do diretório: " + caminho);
        }
        return alvo.toFile();
    }

    /**
     * A missing file is a no-op, and a failed delete is logged rather than thrown, so cleanup
     * never aborts the caller.
     */
    protected void removeArquivo(Path path) {
        if (Files.exists(path)) {
            try {
                Files.delete(path);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
