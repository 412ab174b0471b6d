/*
 * Working replacement of the maker's library class
 * br.com.seltebex.autorizacao.util.constantes.NivelPermissao (not available), written from its
 * callers: the permission levels a handler asks for, in increasing order. LOGADO needs only a
 * valid sign-in; the others are granted by the account server per REST class.
 */
package br.com.seltebex.autorizacao.util.constantes;

public enum NivelPermissao {
	LOGADO,
	LOGADO_PODE_LER,
	LOGADO_PODE_LER_ALTERAR,
	LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR
}
