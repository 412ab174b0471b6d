/*
 * Acts as a write-only Spring HTTP message converter that sends a
 * ConverteByteArrayParaMultipartFile as a multipart/form-data part. Reading is refused by canRead
 * and read.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import java.io.IOException;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class ConverteResponseByteArrayParaMultipartFile implements HttpMessageConverter<ConverteByteArrayParaMultipartFile> {

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return false;
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        // This check looks only at the class, so the media type passed in never blocks writing.
        return ConverteByteArrayParaMultipartFile.class.isAssignableFrom(clazz);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return MediaType.parseMediaTypes("multipart/form-data");
    }

    @Override
    public ConverteByteArrayParaMultipartFile read(Class<? extends ConverteByteArrayParaMultipartFile> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        // Spring will not call this while canRead returns false; it throws if called directly.
        throw new UnsupportedOperationException("Reading not supported");
    }

    @Override
    public void write(ConverteByteArrayParaMultipartFile converteByteArrayParaMultipartFile, MediaType contentType, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {

        HttpHeaders headers = outputMessage.getHeaders();
        // The content type comes from the object itself, not from the negotiated contentType
        // argument, and a malformed value makes parseMediaType throw.
        headers.setContentType(MediaType.parseMediaType(converteByteArrayParaMultipartFile.getContentType()));
        // The header is set as form-data with the object's name as the field name and its original
        // filename.
        headers.setContentDispositionFormData(converteByteArrayParaMultipartFile.getName(), converteByteArrayParaMultipartFile.getOriginalFilename());
        // The raw bytes are written after the headers, with no encoding or length handling.
        outputMessage.getBody().write(converteByteArrayParaMultipartFile.getBytes());
    }
}
