/*
 * Holds the Cnh document fields, dates included, as plain strings, with getters and setters
 * generated by Lombok.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class CnhVO {

	private String numero;

	private String tipoModeloCnhNome;

	private String dataEmissao;

	private String dataPrimeiraHabilitacao;

	private String dataValidade;

}
