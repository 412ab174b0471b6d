/*
 * Stand-in for the maker's library class br.com.seltebex.utils.configuracao.TpSgdbType (not
 * available): the database kinds that the configuration file names in tpSgdb / tpSgdb2.
 */
package br.com.seltebex.utils.configuracao;

public enum TpSgdbType {
	POSTGRESQL,
	ORACLE,
	FIREBIRD
}
