package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import lombok.Data;

/**
 * DTO (Data Transfer Object) com o resumo de um único servidor.
 *
 * <p>Usado na seção "Resumo por Servidor" do Relatório Analítico de Tramitação,
 * exibindo o tempo médio e a quantidade total de tramitações do servidor.</p>
 */
@Data
public class ResumoPorServidorVO {

    private String servidor;

    private String local;

    private String tempoMedio;

    /**
     * May be null. The report then shows an empty cell through texto.
     */
    private Integer totalTramitacoes;

    /**
     * Média de tempo em minutos.
     * Por ser transient, fica fora de equals e hashCode.
     */
    private transient long minutosMedios;
}
