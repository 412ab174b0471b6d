/*
 * Decodes Base64 content and writes it to the given directory under a random UUID name that keeps
 * the original extension. It returns that generated name.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

public class GravaArquivo {

	public String gravarArquivo(String arquivo, String nomeArquivo, String diretorio) {

		String nome = UUID.randomUUID().toString();

		// "relatorio.final.pdf" gives "<uuid>.pdf". A name with no dot, or one ending in a dot,
		// keeps the bare UUID.
		String[] nomeArq = nomeArquivo.split("\\.");

		if (nomeArq.length > 1) {
			nome = nome + "." + nomeArq[nomeArq.length - 1];
		}

		// Decodes the text after the first comma, as in a data URL. Input with no comma throws
		// ArrayIndexOutOfBoundsException.
		byte[] dearr = Base64.getDecoder().decode(arquivo.split(",")[1]);

		try (FileOutputStream fos = new FileOutputStream(new File(diretorio + "/" + nome));) {
			
			fos.write(dearr);
			fos.close();
			
		} catch (FileNotFoundException e) {
			throw new RuntimeException("diretório não encontrado");
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}

		return nome;
	}

}
