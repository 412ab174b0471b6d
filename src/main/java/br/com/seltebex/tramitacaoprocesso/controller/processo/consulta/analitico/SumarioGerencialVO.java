package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import lombok.Data;

/**
 * DTO (Data Transfer Object) com os indicadores gerenciais do período.
 *
 * <p>Representa o bloco "Resumo Executivo" do Relatório Analítico de Tramitação,
 * contendo o tempo médio, a mediana e o total de tramitações despachadas.</p>
 */
@Data
public class SumarioGerencialVO {

    private String tempoMedio;

    private String mediana;

    /**
     * A null value prints as the text "null" in both the summary sheet and the Jasper parameter.
     */
    private Integer totalTramitacoesDespachadas;
}
