/*
 * Working replacement of the maker's library enum br.com.seltebex.utils.front.mensagem.TipoMensagem
 * (not available), written from its callers: the kind of a message held by EsMensagens, sent by
 * name in JSON ("ERRO").
 */
package br.com.seltebex.utils.front.mensagem;

public enum TipoMensagem {
	ERRO,
	AVISO,
	SUCESSO
}
