/*
 * Form data for opening a process, moved between the form and ProcessoModel in both directions.
 * The constructor fills the form from an existing process. popularProcessoModelAtravesDoFormulario
 * writes the form back onto a given process. The origem and datainicial fields are filled by
 * neither direction.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo.TipoProcessoExternoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.UUID;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class DadosSolicitacaoVO {

	private Integer codigo;

	private UUID idTipoFluxoProcesso;
	
	private UUID idTipoProcessoExterno;

	private String instrucao;

	private SimNao liAceito;

	private String descricao;

	private String justificativaUrgencia;
	
	private Origem origem;

	private String datainicial;

	/**
	 * The flow type and external type are read only when present, so a process without them leaves
	 * their ids (and the instruction) null.
	 */
	public DadosSolicitacaoVO(ProcessoModel processo) {
		this.codigo = processo.getCodigo();
		if (processo.getTipoProcesso() != null) {
			this.idTipoFluxoProcesso = processo.getTipoProcesso().getIdTipoFluxoProcesso();
			this.instrucao = processo.getTipoProcesso().getInstrucao();
		}
		if (processo.getTipoExterno() != null) {
			this.idTipoProcessoExterno = processo.getTipoExterno().getIdTipoProcessoExterno();
		}
		this.liAceito = processo.getLiAceito();
		this.descricao = processo.getDescricaoProcesso();
		this.justificativaUrgencia = processo.getJustificativaUrgencia();

	}

	/**
	 * Every mapped field on the given process is overwritten, including with null when the form
	 * field is empty. The same instance is returned.
	 */
	public ProcessoModel popularProcessoModelAtravesDoFormulario(ProcessoModel processo) {

		if (this.codigo != null) {
			processo.setCodigo(this.codigo);
		} else {
			processo.setCodigo(null);
		}

		if (this.idTipoFluxoProcesso != null) {
			// Only the id is set on a fresh TipoFluxoProcessoModel, so the process gets a
			// reference by id rather than a loaded type.
			TipoFluxoProcessoModel tipoProcesso = new TipoFluxoProcessoModel();
			tipoProcesso.setIdTipoFluxoProcesso(this.idTipoFluxoProcesso);
			processo.setTipoProcesso(tipoProcesso);
		} else {
			processo.setTipoProcesso(null);
		}

		if (this.idTipoProcessoExterno != null) {
			TipoProcessoExternoModel tipoExterno = new TipoProcessoExternoModel();
			tipoExterno.setIdTipoProcessoExterno(this.idTipoProcessoExterno);
			processo.setTipoExterno(tipoExterno);
		} else {
			processo.setTipoExterno(null);
		}
		
		if (this.liAceito != null) {
			processo.setLiAceito(this.liAceito);
		} else {
			processo.setLiAceito(null);
		}

		if (this.justificativaUrgencia != null) {
			processo.setJustificativaUrgencia(this.justificativaUrgencia);
		} else {
			processo.setJustificativaUrgencia(null);
		}

		// A blank description such as "   " is stored as null, not as whitespace.
		if (this.descricao != null && !this.descricao.isBlank()) {
			processo.setDescricaoProcesso(this.descricao);
		} else {
			processo.setDescricaoProcesso(null);
		}

		// Both flags are always reset to N, whatever the process held before.
		processo.setIndeferido(SimNao.N);
		processo.setFinalizado(SimNao.N);

		return processo;
	}
}
