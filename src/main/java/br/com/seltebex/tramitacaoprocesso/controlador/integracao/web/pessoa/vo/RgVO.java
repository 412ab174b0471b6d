package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import lombok.Data;

/**
 * RG enviado na integração de pessoas: data de emissão já formatada, UF e órgão emissor em
 * maiúsculas.
 */
@Data
public class RgVO {
	private String numero;
	private String dataEmissao;
	private String estadoUf;
	private String orgaoEmissor;
}
