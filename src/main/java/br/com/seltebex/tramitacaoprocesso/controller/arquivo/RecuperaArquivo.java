/*
 * Reads a stored file fully into memory by directory and name. On any read error it prints the
 * stack trace and returns null, so callers must handle a null result.
 */
package br.com.seltebex.tramitacaoprocesso.controller.arquivo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class RecuperaArquivo {

    public byte[] downloadBackup(String nomeArquivo, String diretorio) {

        byte[] arquivo = null;
        File bkp = new File(diretorio + "/" + nomeArquivo);
        try {
            arquivo = Files.readAllBytes(bkp.toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arquivo;

    }

}
