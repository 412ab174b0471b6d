/*
 * Lombok data class holding a process's id, codigo, exercicio, type name and authentication code.
 * It is filled from a ProcessoModel or left empty by the no-argument constructor.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@NoArgsConstructor
@Data
public class FichaAutenticacaoVO {

	private UUID idProcesso;
	private Integer codigo;

	private Integer exercicio;

	private String tipoProcesso;

	private String codigoAutenticacao;

	/**
	 * processo and its getTipoProcesso() must be non-null, since both are dereferenced.
	 */
	public FichaAutenticacaoVO(ProcessoModel processo) {
		this.idProcesso = processo.getIdProcesso();
		this.codigo = processo.getCodigo();
		this.exercicio = processo.getExercicio();
		this.tipoProcesso = processo.getTipoProcesso().getTipoProcesso();
		this.codigoAutenticacao = processo.getCodigoAutenticacao();
	}
	
	
	
}
