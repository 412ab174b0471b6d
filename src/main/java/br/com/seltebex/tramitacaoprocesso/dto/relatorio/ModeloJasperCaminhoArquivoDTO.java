/*
 * Locates a Jasper report by directory and file name instead of by bytes, and bundles its data
 * source and parameters in DadosJasperDTO.
 */
package br.com.seltebex.tramitacaoprocesso.dto.relatorio;

import java.util.Map;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public record ModeloJasperCaminhoArquivoDTO(
        String nomeRelatorio,
        String caminhoRelatorio,
        DadosJasperDTO dados
) {

    public String caminhoCompletoRelatorio() {
        // Joins the two parts with "/": "relatorios" and "locais.jasper" give
        // "relatorios/locais.jasper".
        return caminhoRelatorio + "/" + nomeRelatorio;
    }

    public static ModeloJasperCaminhoArquivoDTO from(String nomeRelatorio, String caminhoRelatorio, JRBeanCollectionDataSource dataSource, Map<String, Object> parametros) {
        return new ModeloJasperCaminhoArquivoDTO(
                nomeRelatorio,
                caminhoRelatorio,
                new DadosJasperDTO(dataSource, parametros)
        );
    }
}
