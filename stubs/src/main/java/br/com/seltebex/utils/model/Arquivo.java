/*
 * Working replacement of the maker's library class br.com.seltebex.utils.model.Arquivo (not
 * available), written from its callers: a generated file (name and bytes), e.g. a report PDF.
 */
package br.com.seltebex.utils.model;

public class Arquivo {

	private final String nomeArquivo;
	private final byte[] conteudoArquivo;

	public Arquivo(String nomeArquivo, byte[] conteudoArquivo) {
		this.nomeArquivo = nomeArquivo;
		this.conteudoArquivo = conteudoArquivo;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public byte[] getConteudoArquivo() {
		return conteudoArquivo;
	}
}
