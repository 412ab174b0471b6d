package br.com.seltebex.tramitacaoprocesso.dto.relatorio;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * The data source and the parameters a Jasper report is filled with.
 */
@Data
@AllArgsConstructor
public class DadosJasperDTO {
    JRBeanCollectionDataSource dataSource;
    Map<String, Object> parametros;
}
