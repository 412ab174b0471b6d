/*
 * Value object for one process type with its description, a total and the list of grouped
 * processes under it; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class TipoFluxoProcessoAgrupadoVO {
    private String idTipoDeProcesso;
    private String descricao;
    private Integer total;
    private List<ProcessoAgrupadoTipoFluxoVO> processos;

    public TipoFluxoProcessoAgrupadoVO() {
        // Starts with an empty list so callers can add processes without a null check; the other
        // constructor keeps whatever list reference it receives, including null.
        processos = new ArrayList<>();
    }

    public TipoFluxoProcessoAgrupadoVO(String idTipoDeProcesso, String descricao, Integer total,
                                       List<ProcessoAgrupadoTipoFluxoVO> processos) {
        this.idTipoDeProcesso = idTipoDeProcesso;
        this.descricao = descricao;
        this.total = total;
        this.processos = processos;
    }
}
