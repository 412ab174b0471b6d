/*
 * Builds a listing row for an external process type from its model, copying id, code, name and
 * icon. When the model's name is blank, the linked flow's process type is shown instead.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo;

import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo.TipoProcessoExternoModel;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TipoProcessoExternoListagemVO {

	private UUID idTipoProcessoExterno;
	private Integer codigo;
	private String nome;
	private String icone;
	
	/**
	 * If the name is blank and no flow is linked, nome stays null.
	 */
	public TipoProcessoExternoListagemVO(TipoProcessoExternoModel tipo){
		this.idTipoProcessoExterno = tipo.getIdTipoProcessoExterno();
		// Sem nome próprio, usa o tipo de processo do fluxo associado
		if(tipo.getNome() != null && !tipo.getNome().isBlank())
			this.nome = tipo.getNome();
		else if(tipo.getTipoFluxo() != null)
			this.nome = tipo.getTipoFluxo().getTipoProcesso();

		this.codigo = tipo.getCodigo();
		this.icone = tipo.getIcone();
	}
}
