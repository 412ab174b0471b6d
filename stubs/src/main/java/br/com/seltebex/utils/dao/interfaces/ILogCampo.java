/*
 * Working replacement of the maker's library interface br.com.seltebex.utils.dao.interfaces.ILogCampo
 * (not available), written from its callers: one changed field (table LOGCAMPO) of an ILog row.
 */
package br.com.seltebex.utils.dao.interfaces;

public interface ILogCampo {

	void setLog(ILog log);

	void setNomeCampo(String nomeCampo);

	void setValorAnterior(String valorAnterior);

	void setValorNovo(String valorNovo);
}
