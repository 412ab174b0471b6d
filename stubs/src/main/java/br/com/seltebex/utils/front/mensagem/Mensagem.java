/*
 * Working replacement of the element class of the maker's library class
 * br.com.seltebex.utils.front.mensagem.EsMensagens (not available; its name is not visible to the
 * callers), written from its callers: one message, JSON {"tipo":"ERRO","mensagem":"..."}.
 */
package br.com.seltebex.utils.front.mensagem;

public class Mensagem {

	private TipoMensagem tipo;
	private String mensagem;

	/** For JSON readers (Gson, Jackson). */
	public Mensagem() {
	}

	public Mensagem(TipoMensagem tipo, String mensagem) {
		this.tipo = tipo;
		this.mensagem = mensagem;
	}

	public TipoMensagem getTipo() {
		return tipo;
	}

	public String getMensagem() {
		return mensagem;
	}

	@Override
	public String toString() {
		return tipo + ": " + mensagem;
	}
}
