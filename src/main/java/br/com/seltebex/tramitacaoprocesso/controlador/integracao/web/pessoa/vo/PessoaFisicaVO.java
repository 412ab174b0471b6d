/*
 * Holds personal details as Lombok-accessed fields with generated equals, hashCode and toString.
 * dataNascimento is a free string, so no date format is checked here.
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
public class PessoaFisicaVO {

	private String dataNascimento;
	private String sexoDescricao;
	private String estadoCivilNome;
	private Integer estadoCivilId;
	private Integer formacaoId;
	private String cargoNome;
	private String nomeSocial;
	private String cboDescricao;
}
