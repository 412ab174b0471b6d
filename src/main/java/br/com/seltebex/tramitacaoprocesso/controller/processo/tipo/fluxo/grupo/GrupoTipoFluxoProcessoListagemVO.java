/*
 * Flattens a group model into a listing row of four values: id, code, name and the show flag.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoModel;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GrupoTipoFluxoProcessoListagemVO {

	private UUID idGrupoTipoFluxoProcesso;

	private Integer codigo;

	private String nome;

	private SimNao mostrar;

	/**
	 * Copies values as they are, with no trimming or defaults, so the model's show flag becomes
	 * mostrar here. A null model throws NullPointerException, and the no-args constructor leaves
	 * every field null.
	 */
	public GrupoTipoFluxoProcessoListagemVO(GrupoTipoFluxoProcessoModel grupoTipo) {
		this.idGrupoTipoFluxoProcesso = grupoTipo.getIdGrupoTipoFluxoProcesso();
		this.codigo = grupoTipo.getCodigo();
		this.nome = grupoTipo.getNome();
		this.mostrar = grupoTipo.getMostrarGrupo();
	}

}
