/*
 * Groups document records, some as nested VOs and others as plain strings, with Lombok @Data
 * accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import lombok.Data;

@Data
public class DocumentoVO {

	private RgVO rg;

	private CnhVO cnh;

	private CtpsVO ctps;

	private String pisPasep;

	private String certificadoReservista;

	private TituloEleitorVO tituloEleitor;

}
