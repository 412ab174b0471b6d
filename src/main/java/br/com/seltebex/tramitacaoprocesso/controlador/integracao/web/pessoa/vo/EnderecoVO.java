/*
 * Carries one address as plain strings, plus a parallel set of fields suffixed Old that mirror
 * each current field. Lombok generates accessors, equals, hashCode and toString over all twenty
 * fields, so the Old values also take part in equality.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EnderecoVO {
	
	private String tipoEnderecoNome;
	private String cep;
	private String endereco;
	private String bairro;
	private String cidade;
	private String uf;
	private String pais;
	private String numero;
	private String complemento;
	private String principal;
	
	/**
	 * Each Old field shadows the current field with the same stem, and no method here copies
	 * values between the two sets.
	 */
	private String tipoEnderecoNomeOld;
	private String cepOld;
	private String enderecoOld;
	private String bairroOld;
	private String cidadeOld;
	private String ufOld;
	private String paisOld;
	private String numeroOld;
	private String complementoOld;
	private String principalOld;
	
	/**
	 * The principal flag holds the literal S or N; each setter writes only its own field and
	 * leaves the Old counterpart unchanged.
	 */
	public void setarPrincipal() {
		this.principal = "S";
	}
	
	public void setarNaoPrincipal() {
		this.principal = "N";
	}
	
	public void setarPaisBrasil() {
		this.pais = "Brasil";
	}
	
	public void setarPrincipalOld() {
		this.principalOld = "S";
	}
	
	public void setarNaoPrincipalOld() {
		this.principalOld = "N";
	}
	
	public void setarPaisBrasilOld() {
		this.paisOld = "Brasil";
	}
	
	public void setarTipoEnderecoComercial() {
		this.tipoEnderecoNome = "Comercial";
	}
	
	public void setarTipoEnderecoResidencial() {
		this.tipoEnderecoNome = "Residencial";
	}
	
	public void setarTipoEnderecoComercialOld() {
		this.tipoEnderecoNomeOld = "Comercial";
	}
	
	public void setarTipoEnderecoResidencialOld() {
		this.tipoEnderecoNomeOld = "Residencial";
	}
}
