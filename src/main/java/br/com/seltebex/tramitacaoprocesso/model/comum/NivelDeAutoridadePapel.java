/*
 * Defines three role authority levels with labels. paraInt returns declaration order, from USUARIO
 * 0 to ADMINISTRADOR_SELTEBEX 2, so reordering the constants changes those numbers.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum;

public enum NivelDeAutoridadePapel {
	
	USUARIO("Usuário"),
	ADMINISTRADOR("Administrador"),
	ADMINISTRADOR_SELTEBEX("Administrador SELTEBEX");
	
	private final String descricao;

	NivelDeAutoridadePapel(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
	
	public int paraInt() {
	  return this.ordinal();
	}
}
