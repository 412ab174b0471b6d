/*
 * Working replacement of the maker's library enum br.com.seltebex.utils.dao.interfaces.TipoDeLog
 * (not available), written from its callers: the action of a LOG row, stored by ordinal (LOG.ACAO),
 * so the order of the constants must not change.
 */
package br.com.seltebex.utils.dao.interfaces;

public enum TipoDeLog {
	INSERCAO,
	ATUALIZACAO,
	EXCLUSAO
}
