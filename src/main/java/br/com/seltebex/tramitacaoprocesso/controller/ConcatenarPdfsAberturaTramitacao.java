/*
 * Merges PDF byte arrays in the same way as ConcatenarPdfs.concatenarPdfs, going through a temp
 * file, but with no folder argument and no checked exceptions. Null or empty input is rejected
 * first. Merge and read failures are wrapped in a RuntimeException with their own message, and so
 * is a failure to create the temp file.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.UUID;

import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class ConcatenarPdfsAberturaTramitacao {

    public byte[] concatenarPdfs(Collection<byte[]> pdfs) {
        this.validarPdfs(pdfs);

        try {
            // With no directory argument the file goes in the java.io.tmpdir folder.
            File tempFile = File.createTempFile(UUID.randomUUID().toString(), ".pdf");
            Path tempFilePath = tempFile.toPath();

            try (ByteArrayOutputStream pdfFormatado = new ByteArrayOutputStream()) {

                PDFMergerUtility mergerUtility = new PDFMergerUtility();

                for (byte[] bytesDoPdf : pdfs) {
                    InputStream inputStream = new ByteArrayInputStream(bytesDoPdf);
                    mergerUtility.addSource(new RandomAccessReadBuffer(inputStream));
                }

                mergerUtility.setDestinationFileName(tempFilePath.toString());
                mergerUtility.mergeDocuments(null);

                byte[] bytes = Files.readAllBytes(tempFilePath);

                // When merging or reading fails, the finally block below removes the temp file.
                Files.delete(tempFilePath);
                return bytes;

            } catch (IOException e) {
                // A RuntimeException is not an IOException, so the outer catch does not wrap it
                // again; the finally block deletes the temp file first.
                throw new RuntimeException("Ocorreu um erro ao adicionar as assinaturas no pdf", e);
            } finally {
                tempFile.delete();
            }
        } catch (IOException e) {
            // Only createTempFile can throw here, because the inner catch handles every
            // IOException from the merge.
            throw new RuntimeException("Erro ao criar arquivo temporário", e);
        }
    }

    private void validarPdfs(Collection<byte[]> pdfs) {
        if (pdfs == null) {
            throw new RuntimeException("Erro: a lista de pdf a concatenar está nula");
        }

        if (pdfs.isEmpty()) {
            throw new RuntimeException("Erro: a lista de pdf a concatenar está vazia");
        }
    }

}
