/*
 * Working replacement of the maker's library class
 * br.com.seltebex.autorizacao.util.constantes.SistemaIds (not available), written from its
 * callers: the ids of the systems known to the account server. Only this program's own is used;
 * its value is the one the program compares with in MesaVirtualEditorDocControlador and
 * AcessoExternoControlador.
 */
package br.com.seltebex.autorizacao.util.constantes;

import java.util.UUID;

public enum SistemaIds {
	TRAMITACAO_PROCESSO("fe5fa9aa-90dd-d42f-ba3b-5769505bdc78");

	private final UUID idSistema;

	SistemaIds(String idSistema) {
		this.idSistema = UUID.fromString(idSistema);
	}

	public UUID getIdSistema() {
		return idSistema;
	}
}
