/*
 * Lombok-generated accessors hold signature documents split three ways: qualificadas, avancadas
 * grouped per ArtigoDecretoAssinaturaModel in a list of maps, and outras.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class DocumentoAssinaturasAgrupadasVO {
	
	private List<DocumentoAssinaturaModel> qualificadas;

	private List<Map<ArtigoDecretoAssinaturaModel, List<DocumentoAssinaturaModel>>> avancadas;

	private List<DocumentoAssinaturaModel> outras;

}
