/*
 * Groups three lists of file names and file IDs for a form validation, as a Lombok @Data object.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;

@Data
public class ValidacaoNomesArquivosFormularioVO {

	/**
	 * Each list starts empty rather than null.
	 */
	private List<String> nomesNovosArquivos = new ArrayList<String>();
	private List<String> nomesArquivosSelecionados = new ArrayList<String>();
	private List<UUID> idsArquivosSelecionados = new ArrayList<UUID>();

}
