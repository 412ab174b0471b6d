/*
 * Working replacement of the maker's library class
 * br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode (not available), written from its
 * callers: the program's fixed users. USUARIO_WS_INTEGRACAO has the id the program itself names
 * for the integration user (LogControlador, AssinantesAnexoMontador, the processo queries); the
 * id of USUARIO_CRIADOR and both CPFs are not visible in the program and are this replacement's
 * own (the account server stand-in's data file, stubs/conta/dados.json, holds the same users).
 */
package br.com.seltebex.autorizacao.util.constantes;

import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

public final class UsuariosHardcode {

	public static final UsuarioLogado USUARIO_WS_INTEGRACAO =
			new UsuarioHardcode("d083dd62-bf93-4638-9a04-fff38aea924d", "00000000191");

	public static final UsuarioLogado USUARIO_CRIADOR =
			new UsuarioHardcode("5c1e3a2b-7f04-4d6a-9b8e-2a6f0c9d1e40", "00000000272");

	private UsuariosHardcode() {
	}
}
