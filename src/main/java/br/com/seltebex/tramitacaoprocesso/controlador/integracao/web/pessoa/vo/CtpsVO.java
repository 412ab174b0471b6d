/*
 * Carries work-card fields as strings for the person integration, with Lombok accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class CtpsVO {

	private String numero;

	private String serie;

	private String estadoUf;

	private String dataExpedicao;

	public CtpsVO() {
	}

	/**
	 * Builds the object from raw values and turns the Date into text.
	 */
	public CtpsVO(String nrCarteiraTrabalho, String nrCarteiraTrabalhoSerie, String dsCarteiraTrabalhoUf,
			Date dataExpCtps) {
		this.numero =  nrCarteiraTrabalho;
		this.serie	=  nrCarteiraTrabalhoSerie;
		this.estadoUf = dsCarteiraTrabalhoUf;
		// The pattern quotes T and Z, so both appear as literal characters in the output string.
		this.dataExpedicao = TreatDate.formatar(dataExpCtps, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	}

}
