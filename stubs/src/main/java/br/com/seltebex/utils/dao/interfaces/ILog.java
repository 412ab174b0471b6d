/*
 * Working replacement of the maker's library interface br.com.seltebex.utils.dao.interfaces.ILog
 * (not available), written from its callers: the audit row (table LOG) that Conexao writes for each
 * insert, update and delete of an EntidadeComLog; the program's entity implementing it is found in
 * the persistence unit.
 */
package br.com.seltebex.utils.dao.interfaces;

import java.sql.Timestamp;
import java.util.Set;
import java.util.UUID;

public interface ILog {

	void setIdUsuario(UUID idUsuario);

	void setData(Timestamp data);

	void setAcao(TipoDeLog acao);

	void setNomeTabela(String nomeTabela);

	void setValorChavePrimaria(String valorChavePrimaria);

	void setCampos(Set<? extends ILogCampo> campos);
}
