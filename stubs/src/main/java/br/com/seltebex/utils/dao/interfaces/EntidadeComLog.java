/*
 * Working replacement of the maker's library interface br.com.seltebex.utils.dao.interfaces.EntidadeComLog
 * (not available), written from its callers: an entity whose creator/updater and their times are
 * stamped by Conexao.inserir/atualizar, and whose changes Conexao writes to LOG/LOGCAMPO.
 */
package br.com.seltebex.utils.dao.interfaces;

import java.sql.Timestamp;
import java.util.UUID;

public interface EntidadeComLog {

	UUID getIdUsuarioCriador();

	void setIdUsuarioCriador(UUID idUsuarioCriador);

	Timestamp getDataCriacao();

	void setDataCriacao(Timestamp dataCriacao);

	UUID getIdUsuarioAtualizador();

	void setIdUsuarioAtualizador(UUID idUsuarioAtualizador);

	Timestamp getDataAtualizacao();

	void setDataAtualizacao(Timestamp dataAtualizacao);
}
