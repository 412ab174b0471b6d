/*
 * Working replacement of the maker's library interface
 * br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica (not available), written from
 * its callers: an EntidadeComLog that Conexao.excluirLogicamente marks as deleted (excluder and
 * time) and Conexao.reverterExclusaoLogica restores.
 */
package br.com.seltebex.utils.dao.interfaces;

import java.sql.Timestamp;
import java.util.UUID;

public interface EntidadeComLogEExclusaoLogica extends EntidadeComLog {

	UUID getIdUsuarioExcluidor();

	void setIdUsuarioExcluidor(UUID idUsuarioExcluidor);

	Timestamp getDataExclusao();

	void setDataExclusao(Timestamp dataExclusao);
}
