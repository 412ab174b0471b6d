/*
 * Pairs a Jasper report template given as raw bytes with its data. The bytes are wrapped in
 * ByteArray, and the bean data source plus parameters in DadosJasperDTO.
 */
package br.com.seltebex.tramitacaoprocesso.dto.relatorio;

import br.com.seltebex.tramitacaoprocesso.dto.ByteArray;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

@Data
@AllArgsConstructor
public class ModeloJasperByteArrayDTO {
    ByteArray relatorio;
    DadosJasperDTO dados;

    /**
     * Builds both wrappers, so callers pass a plain array and map.
     */
    public static ModeloJasperByteArrayDTO from(byte[] relatorio, JRBeanCollectionDataSource dataSource, Map<String, Object> parametros) {
        return new ModeloJasperByteArrayDTO(
                new ByteArray(relatorio),
                new DadosJasperDTO(dataSource, parametros)
        );
    }
}
