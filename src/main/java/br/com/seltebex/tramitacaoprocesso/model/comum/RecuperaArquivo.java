/*
 * Reads a named file in a directory as a Base64 string, as raw bytes or as its size. Every method
 * first passes the path through resolverArquivo, which rejects names that resolve outside that
 * directory.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Base64;

import org.apache.commons.io.FileUtils;

public class RecuperaArquivo {

	/**
	 * An IOException, such as a missing file, is printed and the method returns null.
	 */
	public String downloadBackup(String nomeArquivo, String diretorio) {

		String arquivo = null;

		File bkp = resolverArquivo(nomeArquivo, diretorio);

		try {
			byte[] fileContent = FileUtils.readFileToByteArray(bkp);
			arquivo = Base64.getEncoder().encodeToString(fileContent);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return arquivo;
	}

	public Integer getLenght(String nomeArquivo, String diretorio) {

		File bkp = resolverArquivo(nomeArquivo, diretorio);
		
		if (bkp.exists() && bkp.isFile()) {
			return (int) bkp.length(); // Obtém o tamanho em bytes
		} else {
			// O arquivo não existe ou não é um arquivo válido
			throw new IllegalArgumentException("O arquivo não existe ou não é um arquivo válido." );
		}
	}

	public byte[] getFile(String nomeArquivo, String diretorio) {

		File bkp = resolverArquivo(nomeArquivo, diretorio);
		try {
			byte[] fileContent = FileUtils.readFileToByteArray(bkp);

			return fileContent;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Makes both paths absolute and normalizes them. "../x" then lands in the parent directory and
	 * is rejected. An empty name is also rejected, because it resolves to the directory itself.
	 */
	private File resolverArquivo(String nomeArquivo, String diretorio) {
		Path base = new File(diretorio + "/").toPath().toAbsolutePath().normalize();
		File arquivo = new File(diretorio + "/" + nomeArquivo);
		Path caminho = arquivo.toPath().toAbsolutePath().normalize();
		if (!caminho.startsWith(base) || caminho.equals(base)) {
			throw new IllegalArgumentException("O arquivo não existe ou não é um arquivo válido.");
		}
		return arquivo;
	}

}
