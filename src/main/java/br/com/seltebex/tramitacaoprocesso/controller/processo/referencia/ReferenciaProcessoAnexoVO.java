/*
 * Carries an attachment as raw bytes and as text, alongside messages; the hand-written accessors
 * take precedence over Lombok's, which still supplies equals, hashCode and toString.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.referencia;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

@Data
public class ReferenciaProcessoAnexoVO {

	private byte[] arquivo;
	private EsMensagens mensagens;
	private String arquivoTexto;

	/**
	 * Returns the stored array itself, so changes a caller makes to it also change this object's
	 * content.
	 */
	public byte[] getArquivo() {
		return arquivo;
	}

	public EsMensagens getMensagens() {
		return mensagens;
	}

	public String getArquivoTexto() {
		return arquivoTexto;
	}

	public void setArquivo(byte[] arquivo) {
		this.arquivo = arquivo;
	}

	public void setMensagens(EsMensagens mensagens) {
		this.mensagens = mensagens;
	}

	public void setArquivoTexto(String arquivoTexto) {
		this.arquivoTexto = arquivoTexto;
	}
}
