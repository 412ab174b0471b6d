/*
 * Decodes a Base64 payload and writes it to the given directory under a random UUID name that
 * keeps the extension of the supplied file name. It returns that generated name so the file can be
 * located later.
 */
package br.com.seltebex.tramitacaoprocesso.controller.arquivo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.UUID;

public class GravaArquivo {

    public String gravarArquivo(String arquivo, String nomeArquivo, String diretorio) {

        String nome = UUID.randomUUID().toString();
        // The extension is the text after the last dot, so "relatorio.final.pdf" gives "pdf"; a
        // name with no dot gives the whole name, so "dados" becomes "<uuid>.dados".
        String[] nomeArq = nomeArquivo.split("\\.");
        nome = nome + "." + nomeArq[nomeArq.length - 1];
        // Invalid Base64 throws IllegalArgumentException here, before any file is created.
        byte[] dearr = Base64.getDecoder().decode(arquivo);

        try (FileOutputStream fos = new FileOutputStream(new File(diretorio + "\\" + nome))) {
            fos.write(dearr);
            fos.close();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The generated name is returned only when the write above succeeded.
        return nome;
    }

}
