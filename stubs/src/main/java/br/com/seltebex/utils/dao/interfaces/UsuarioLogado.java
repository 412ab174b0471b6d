/*
 * Working replacement of the maker's library interface br.com.seltebex.utils.dao.interfaces.UsuarioLogado
 * (not available), written from its callers: the user a Conexao works for (stamped on the
 * EntidadeComLog fields and on the LOG rows).
 */
package br.com.seltebex.utils.dao.interfaces;

import java.util.UUID;

public interface UsuarioLogado {

	UUID getIdUsuario();

	String getCpf();
}
