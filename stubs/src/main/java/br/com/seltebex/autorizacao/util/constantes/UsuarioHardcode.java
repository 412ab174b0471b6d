/*
 * Working replacement of the maker's library class
 * br.com.seltebex.autorizacao.util.constantes.UsuarioHardcode (not available), written from its
 * callers: a fixed identity (user id and CPF) for the database connection, used where no request
 * session is at hand (background threads, scheduled jobs, integration users).
 */
package br.com.seltebex.autorizacao.util.constantes;

import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.UUID;

public class UsuarioHardcode implements UsuarioLogado {

	private final UUID idUsuario;
	private final String cpf;

	public UsuarioHardcode(String idUsuario, String cpf) {
		this.idUsuario = UUID.fromString(idUsuario);
		this.cpf = cpf;
	}

	@Override
	public UUID getIdUsuario() {
		return idUsuario;
	}

	@Override
	public String getCpf() {
		return cpf;
	}
}
