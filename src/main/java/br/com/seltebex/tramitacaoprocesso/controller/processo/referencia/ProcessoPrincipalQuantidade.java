package br.com.seltebex.tramitacaoprocesso.controller.processo.referencia;

import lombok.Data;

import java.util.UUID;

/**
 * Classe DTO para o retorno com os ids do processo principal dos processos do trabalhador e suas respectivas quantidades de processos vinculados do mesmo.
 */
@Data
public class ProcessoPrincipalQuantidade {
	/** Id do processo principal do processo. */
    UUID idProcessoPrincipal;
    /** Quantidade de processos vinculados do processo principal. */
	Integer qtdProcessosVinculados;

	public UUID getIdProcessoPrincipal() {
		return idProcessoPrincipal;
	}

	/**
	 * The count is boxed, so it can be null. Unboxing it to int without a check can throw.
	 */
	public Integer getQtdProcessosVinculados() {
		return qtdProcessosVinculados;
	}

	public void setIdProcessoPrincipal(UUID idProcessoPrincipal) {
		this.idProcessoPrincipal = idProcessoPrincipal;
	}

	public void setQtdProcessosVinculados(Integer qtdProcessosVinculados) {
		this.qtdProcessosVinculados = qtdProcessosVinculados;
	}
    

    
}
