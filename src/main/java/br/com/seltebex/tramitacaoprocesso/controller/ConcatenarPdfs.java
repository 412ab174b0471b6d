/*
 * Merges PDF byte arrays with PDFBox's PDFMergerUtility, placing pages in the collection's
 * iteration order. concatenarPdfs rejects null or empty input and merges into a uniquely named
 * temp file under a "temp" folder. It then reads that file back, deletes it and returns the merged
 * bytes. The mesclarDocumentos overloads instead keep the merged file in a given directory and
 * return its generated name. IOExceptions from merging are rethrown as RuntimeException.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConcatenarPdfs {

    private static final Logger log = LoggerFactory.getLogger(ConcatenarPdfs.class);

    public byte[] concatenarPdfs(Collection<byte[]> pdfs) throws IOException {
        // An empty directory makes the temp folder "temp", relative to the working directory.
        return this.concatenarPdfs(pdfs, "");
    }

    public byte[] concatenarPdfs(Collection<byte[]> pdfs, String diretorioArquivo) throws IOException {

        this.validarPdfs(pdfs);

        // Example: "/dados" gives "/dados/temp" on Unix, while null or blank gives "temp".
        var caminhoDiretorioTemporario = Optional.ofNullable(diretorioArquivo)
            .filter(dir -> !dir.isBlank())
            .map(dir -> String.join(File.separator, dir, "temp"))
            .orElse("temp");

        var tempDirectory = new File(caminhoDiretorioTemporario);
        // The result of mkdirs is ignored; if the folder still does not exist, createTempFile
        // throws an IOException out of this method.
        tempDirectory.mkdirs();

        // The UUID prefix plus the random part that createTempFile adds keep concurrent calls from
        // sharing a file.
        File tempFile = File.createTempFile(UUID.randomUUID().toString(), ".pdf", tempDirectory);
        var tempFilePath = tempFile.toPath();

        try (ByteArrayOutputStream pdfFormatado = new ByteArrayOutputStream()) {

            PDFMergerUtility mergerUtility = new PDFMergerUtility();

            // Sources are added in iteration order, which sets the page order of the result.
            for (byte[] bytesDoPdf : pdfs) {
                InputStream inputStream = new ByteArrayInputStream(bytesDoPdf);
                mergerUtility.addSource(new RandomAccessReadBuffer(inputStream));
            }

            mergerUtility.setDestinationFileName(tempFilePath.toString());
            mergerUtility.mergeDocuments(null);

            log.info("Páginas adicionadas com sucesso.");
            byte[] bytes = Files.readAllBytes(tempFilePath);

            // Only reached after a successful read; a failed merge is cleaned up in the finally
            // block.
            Files.delete(tempFilePath);

            return bytes;
        } catch (IOException e) {
            // Rethrown unchecked; the finally block still runs and removes the temp file.
            throw new RuntimeException("Ocorreu um erro ao adicionar as assinaturas no pdf", e);
        } finally {
            // Runs on every exit; after a successful Files.delete the file is already gone and
            // this just returns false.
            tempFile.delete();
        }
    }

    private void validarPdfs(Collection<byte[]> pdfs) {
        // Null and empty input are rejected before any folder or file is created.
        if (pdfs == null) {
            throw new RuntimeException("Erro: a lista de pdf a concatenar está nula");
        }

        if (pdfs.isEmpty()) {
            throw new RuntimeException("Erro: a lista de pdf a concatenar está vazia");
        }
    }

    /**
     * Leaves the merged file in diretorioArq and returns only its name, so the caller owns that
     * file; no validation runs here, unlike concatenarPdfs.
     */
    public String mesclarDocumentos(Collection<byte[]> pdfs, String diretorioArq) {
        try {


            PDFMergerUtility mergerUtility = new PDFMergerUtility();

            for (byte[] bytesDoPdf : pdfs) {
                InputStream inputStream = new ByteArrayInputStream(bytesDoPdf);
                mergerUtility.addSource(new RandomAccessReadBuffer(inputStream));
            }

            String nome = UUID.randomUUID().toString() + ".pdf";
            // Joined with "/", not File.separator: "/dados" gives "/dados/<uuid>.pdf".
            mergerUtility.setDestinationFileName(diretorioArq + "/" + nome);
            mergerUtility.mergeDocuments(null);

            log.info("Páginas adicionadas com sucesso.");

            return nome;

        } catch (IOException e) {
            throw new RuntimeException("Ocorreu um erro ao adicionar as assinaturas no pdf", e);
        }
    }

    /**
     * Two-document form: pdf1's pages come before pdf2's.
     */
    public String mesclarDocumentos(byte[] pdf1, byte[] pdf2, String diretorioArq) {
        try {

            InputStream inputStreamDoc1 = new ByteArrayInputStream(pdf1);
            InputStream inputStreamDoc2 = new ByteArrayInputStream(pdf2);

            PDFMergerUtility mergerUtility = new PDFMergerUtility();


            mergerUtility.addSource(new RandomAccessReadBuffer(inputStreamDoc1));
            mergerUtility.addSource(new RandomAccessReadBuffer(inputStreamDoc2));

            String nome = UUID.randomUUID().toString() + ".pdf";

            mergerUtility.setDestinationFileName(diretorioArq + "/" + nome);
            mergerUtility.mergeDocuments(null);

            log.info("Páginas adicionadas com sucesso.");

            return nome;

        } catch (IOException e) {
            throw new RuntimeException("Ocorreu um erro ao adicionar as assinaturas no pdf", e);
        }
    }

}
