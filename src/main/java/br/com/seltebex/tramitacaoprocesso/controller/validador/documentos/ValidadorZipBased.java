/*
 * Base for formats stored as ZIP archives. executarValidacao reads through every entry of the
 * archive first, then calls the subclass hook validarConteudo with the same bytes. A structural
 * failure therefore stops the call before any content check runs.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ValidadorZipBased extends ValidadorDeDocumentosTemplate {

    protected abstract void validarConteudo(byte[] bytes) throws IOException;

    @Override
    protected void executarValidacao(byte[] bytes, String nomeDoArquivo) throws IOException {
        validarEstruturaZipBased(bytes);
        validarConteudo(bytes);
    }

    protected void validarEstruturaZipBased(byte[] bytes) throws IOException {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
             ZipInputStream zipStream = new ZipInputStream(inputStream)) {
            
            ZipEntry entry = zipStream.getNextEntry();
            // Bytes with no readable first entry, for example an empty array, stop here.
            if (entry == null) {
                throw new IOException("Arquivo ZIP vazio ou corrompido");
            }
            
            boolean temConteudo = false;
            // Reading every entry makes the stream parse each local header, so a malformed later
            // entry also raises an exception.
            while (entry != null) {
                temConteudo = true;
                entry = zipStream.getNextEntry();
            }
            
            if (!temConteudo) {
                throw new IOException("Arquivo ZIP sem entradas válidas");
            }
            
        } catch (Exception e) {
            // Also catches the IOExceptions thrown above, so an empty archive is reported as
            // "Estrutura ZIP corrompida: Arquivo ZIP vazio ou corrompido".
            throw new IOException("Estrutura ZIP corrompida: " + e.getMessage(), e);
        }
    }
}
