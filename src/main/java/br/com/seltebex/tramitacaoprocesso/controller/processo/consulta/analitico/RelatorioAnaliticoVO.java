package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import java.util.List;

import lombok.Data;

/**
 * DTO com o conteúdo completo do Relatório Analítico de Tramitação.
 *
 * <p>Agrupa as três seções do relatório: a lista detalhada de tramitações, o sumário
 * gerencial (resumo executivo) e o resumo agregado por servidor. As seções de resumo
 * podem ser nulas.</p>
 */
@Data
public class RelatorioAnaliticoVO {

    private List<TramitacaoAnaliticaVO> tramitacoes;

    private SumarioGerencialVO sumario;

    private List<ResumoPorServidorVO> resumoPorServidor;

    /**
     * Indica se o relatório contém as seções de resumo.
     *
     * @return verdadeiro quando o sumário gerencial foi populado.
     */
    public boolean temResumo() {
        // True only when sumario is set. resumoPorServidor may still be null, and the report code
        // iterates it without a check.
        return sumario != null;
    }
}
