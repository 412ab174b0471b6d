/*
 * Holds a grouped process's codigo, exercicio and situacao values, either set all at once through
 * the three-argument constructor or left empty and filled through Lombok-generated setters.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import lombok.Data;

@Data
public class ProcessoAgrupadoTipoFluxoVO {

    private Integer codigo;

    private Integer exercicio;

    private String situacao;

    public ProcessoAgrupadoTipoFluxoVO() {
    }

    public ProcessoAgrupadoTipoFluxoVO(final Integer codigo, final Integer exercicio, final String situacao) {
        this.codigo = codigo;
        this.exercicio = exercicio;
        this.situacao = situacao;
    }

}
