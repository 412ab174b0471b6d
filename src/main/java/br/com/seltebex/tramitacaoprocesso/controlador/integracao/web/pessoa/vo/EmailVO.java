/*
 * Describes one email entry with Lombok @Data accessors; the helper methods set the principal flag
 * and type name to fixed values.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import lombok.Data;

@Data
public class EmailVO {

	private String email;

	/**
	 * Holds "S" or "N" when set through the setarEmail helpers.
	 */
	private String principal;

	private String tipoEmailNome;
	
	private String emailOld;

	private String tipoEmailNomeOld;

	public void setarEmailPrincipal() {
		this.principal = "S";
	}

	public void setarEmailNaoPrincipal() {
		this.principal = "N";
	}

	public void setarTipoEmailPessoal() {
		this.tipoEmailNome = "Pessoal";
	}

	public void setarTipoEmailComercial() {
		this.tipoEmailNome = "Comercial";
	}

}
