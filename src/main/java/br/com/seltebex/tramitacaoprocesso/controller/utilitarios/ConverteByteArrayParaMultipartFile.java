/*
 * Serves an array and three strings, all fixed at construction, through the Spring MultipartFile
 * methods, so in-memory content can go wherever an upload is expected. Every read, stream or copy
 * comes from that one array.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.springframework.web.multipart.MultipartFile;

import lombok.AllArgsConstructor;

/**
 * A file held in memory as bytes, answered as a MultipartFile; ConverteResponseByteArrayParaMultipartFile
 * writes it as one multipart/form-data part.
 */
@AllArgsConstructor
public class ConverteByteArrayParaMultipartFile implements MultipartFile {

    private final byte[] bytes;
    private final String name;
    private final String originalFilename;
    private final String contentType;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOriginalFilename() {
        return originalFilename;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public boolean isEmpty() {
        // A null array counts as empty, the same as a zero-length one.
        return bytes == null || bytes.length == 0;
    }

    @Override
    public long getSize() {
        // Gives 0 for a null array, matching isEmpty().
        return bytes == null ? 0 : bytes.length;
    }

    @Override
    public byte[] getBytes() {
        // Hands out the held array itself, so a caller that writes into it changes what every
        // later read returns.
        return bytes;
    }

    @Override
    public InputStream getInputStream() {
        // Each call opens a new stream positioned at the first byte.
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public void transferTo(File destino) throws IOException {
        // With no open options, Files.write creates the file or truncates an existing one before
        // writing.
        Files.write(destino.toPath(), bytes);
    }
}
