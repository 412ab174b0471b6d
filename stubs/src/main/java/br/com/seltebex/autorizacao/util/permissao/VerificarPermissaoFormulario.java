/*
 * Working replacement of the maker's library class
 * br.com.seltebex.autorizacao.util.permissao.VerificarPermissaoFormulario (not available), written
 * from its callers: the question sent to the account server (user, fully qualified REST class name,
 * level) and, in the answer, its messages; an error message means the permission is refused.
 */
package br.com.seltebex.autorizacao.util.permissao;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

public class VerificarPermissaoFormulario {

	private String idUsuario;
	private String nomeClasse;
	private NivelPermissao nivelPermissaoSolicitada;
	private EsMensagens esMensagens = new EsMensagens();

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setNomeClasse(String nomeClasse) {
		this.nomeClasse = nomeClasse;
	}

	public void setNivelPermissaoSolicitada(NivelPermissao nivelPermissaoSolicitada) {
		this.nivelPermissaoSolicitada = nivelPermissaoSolicitada;
	}

	public EsMensagens getEsMensagens() {
		return esMensagens;
	}
}
