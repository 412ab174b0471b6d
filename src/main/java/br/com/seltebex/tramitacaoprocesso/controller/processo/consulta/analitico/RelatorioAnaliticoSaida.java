package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoDetalhamentoRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoRelatorio;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import jakarta.servlet.http.HttpServletResponse;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioAnaliticoSaida {

    private static final String CAMINHO_RELATORIO = "/relatorio";

    private static final String RELATORIO_ANALITICO = "processosAnalitico.jasper";

    /** Cabeçalho das colunas da lista detalhada de tramitações. */
    private static final String[] COLUNAS_DETALHADO = {
            "Exercício", "Número", "Assunto", "Requerente", "Local", "Responsável", "Entrada", "Saída", "Tempo de Permanência"};

    /** Cabeçalho do resumo por servidor, usado nas abas do Excel multi-abas. */
    private static final String[] COLUNAS_RESUMO_SERVIDOR = {
            "Servidor", "Local", "Tempo Médio", "Total de Tramitações"};

    /** Cabeçalho do sumário gerencial (tempo médio, mediana, total), usado na aba de resumo do Excel multi-abas. */
    private static final String[] COLUNAS_SUMARIO = {"Indicador", "Valor"};

    /**
     * Gera o relatório analítico no formato solicitado.
     *
     * <p>Quando o detalhamento exige resumo e o relatório o possui, o sumário gerencial
     * é incluído (no Excel multi-abas como abas dedicadas e em PDF/HTML como parâmetros
     * do modelo Jasper). CSV e TXT usam apenas a lista detalhada, assim como o Excel sem
     * resumo; o Excel com resumo usa as abas Resumo, Resumo por Servidor e Detalhado.</p>
     */
    public void gerar(RelatorioAnaliticoVO relatorio, TipoRelatorio tipoRelatorio, TipoDetalhamentoRelatorio detalhamento,
            HttpServletResponse response, Map<String, Object> parametros) {
        // Built before choosing a format because the Excel, CSV and TXT outputs all use these
        // rows. A null tramitacoes list throws NullPointerException here for every format.
        List<String[]> linhasDetalhado = linhasDetalhado(relatorio);

        if (TipoRelatorio.XLSX.equals(tipoRelatorio)) {
            gerarXlsx(relatorio, detalhamento, response, linhasDetalhado);
            return;
        }
        if (TipoRelatorio.CSV.equals(tipoRelatorio)) {
            new RelatorioControlador().gerarRelatorioCsv("", COLUNAS_DETALHADO, linhasDetalhado, response);
            return;
        }
        if (TipoRelatorio.TXT.equals(tipoRelatorio)) {
            new RelatorioControlador().gerarRelatorioTxt("", COLUNAS_DETALHADO, linhasDetalhado, response);
            return;
        }

        // PDF e HTML usam o fluxo Jasper; o resumo executivo entra como parâmetros do modelo quando exigido pelo nível de detalhe
        Map<String, Object> parametrosJasper = new HashMap<>(parametros);
        // Writes into the copy, so the caller's map never receives the summary keys.
        adicionarParametrosDoResumo(parametrosJasper, relatorio, detalhamento);

        if (TipoRelatorio.HTML.equals(tipoRelatorio)) {
            new RelatorioControlador().gerarJasperHTML(parametrosJasper, CAMINHO_RELATORIO, RELATORIO_ANALITICO, relatorio.getTramitacoes(), response);
            return;
        }
        // Any other type, including null, falls through to PDF.
        new RelatorioControlador().gerarJasperPDF(parametrosJasper, CAMINHO_RELATORIO, RELATORIO_ANALITICO, relatorio.getTramitacoes(), response);
    }

    /**
     * Gera o Excel escolhendo entre aba única (planilha tabular completa) ou multi-abas,
     * conforme o nível de detalhe e a presença do resumo.
     */
    private void gerarXlsx(RelatorioAnaliticoVO relatorio, TipoDetalhamentoRelatorio detalhamento,
            HttpServletResponse response, List<String[]> linhasDetalhado) {
        // temResumo checks only sumario. resumoPorServidor is iterated without a check, so it must
        // be non-null when this branch runs.
        if (detalhamento.exigeResumo() && relatorio.temResumo()) {
            List<RelatorioControlador.AbaPlanilha> abas = List.of(
                    new RelatorioControlador.AbaPlanilha("Resumo", COLUNAS_SUMARIO, linhasSumario(relatorio)),
                    new RelatorioControlador.AbaPlanilha("Resumo por Servidor", COLUNAS_RESUMO_SERVIDOR, linhasResumoServidor(relatorio)),
                    new RelatorioControlador.AbaPlanilha("Detalhado", COLUNAS_DETALHADO, linhasDetalhado));
            new RelatorioControlador().gerarXlsxMultiAbas(abas, response);
            return;
        }

        // Every column is marked S, so the single sheet always shows all nine detailed columns.
        SimNao[] colunasAExibir = new SimNao[COLUNAS_DETALHADO.length];
        Arrays.fill(colunasAExibir, SimNao.S);
        new RelatorioControlador().gerarXlsx(colunasAExibir, COLUNAS_DETALHADO, linhasDetalhado, "", response, null);
    }

    /** Insere os componentes do resumo executivo como parâmetros do modelo Jasper. */
    private void adicionarParametrosDoResumo(Map<String, Object> parametros, RelatorioAnaliticoVO relatorio, TipoDetalhamentoRelatorio detalhamento) {
        // Uses the same condition as gerarXlsx, so Excel and PDF/HTML agree on when the summary
        // appears. The keys must match the parameter names in the Jasper template.
        if (detalhamento.exigeResumo() && relatorio.temResumo()) {
            parametros.put("TEMPO_MEDIO", relatorio.getSumario().getTempoMedio());
            parametros.put("MEDIANA", relatorio.getSumario().getMediana());
            // A null total becomes the text "null" here, not the empty string that texto gives.
            parametros.put("TOTAL_TRAMITACOES", String.valueOf(relatorio.getSumario().getTotalTramitacoesDespachadas()));
            parametros.put("RESUMO_POR_SERVIDOR", relatorio.getResumoPorServidor());
        }
    }

    /**
     * Builds one row per tramitação, in the column order of COLUNAS_DETALHADO. Null fields become
     * empty cells.
     */
    private List<String[]> linhasDetalhado(RelatorioAnaliticoVO relatorio) {
        List<String[]> linhas = new ArrayList<>();
        for (TramitacaoAnaliticaVO tramitacao : relatorio.getTramitacoes()) {
            linhas.add(new String[] {
                    texto(tramitacao.getExercicio()),
                    texto(tramitacao.getNumeroProcesso()),
                    texto(tramitacao.getAssunto()),
                    texto(tramitacao.getRequerente()),
                    texto(tramitacao.getLocal()),
                    texto(tramitacao.getResponsavel()),
                    dataHora(tramitacao.getEntrada()),
                    dataHora(tramitacao.getSaida()),
                    texto(tramitacao.getTempoPermanencia())});
        }
        return linhas;
    }

    /**
     * Returns three fixed rows. sumario must be non-null, which the caller ensures through
     * temResumo.
     */
    private List<String[]> linhasSumario(RelatorioAnaliticoVO relatorio) {
        SumarioGerencialVO sumario = relatorio.getSumario();
        return List.of(
                new String[] {"Tempo Médio de Tramitação", sumario.getTempoMedio()},
                new String[] {"Mediana de Tramitação", sumario.getMediana()},
                new String[] {"Total de Tramitações Despachadas", String.valueOf(sumario.getTotalTramitacoesDespachadas())});
    }

    /**
     * Returns an empty list when the servidor list is empty. A null list throws
     * NullPointerException.
     */
    private List<String[]> linhasResumoServidor(RelatorioAnaliticoVO relatorio) {
        List<String[]> linhas = new ArrayList<>();
        for (ResumoPorServidorVO resumo : relatorio.getResumoPorServidor()) {
            linhas.add(new String[] {
                    texto(resumo.getServidor()),
                    texto(resumo.getLocal()),
                    texto(resumo.getTempoMedio()),
                    texto(resumo.getTotalTramitacoes())});
        }
        return linhas;
    }

    /**
     * Turns null into an empty cell instead of the text "null".
     */
    private String texto(Object valor) {
        return valor != null ? valor.toString() : "";
    }

    private String dataHora(Timestamp data) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone and drops seconds.
        return data != null ? new SimpleDateFormat("dd/MM/yyyy HH:mm").format(data) : "";
    }
}
