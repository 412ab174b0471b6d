/*
 * Reduces a LocalTramitacaoModel to the code and name that a report row needs, through the static
 * from factory.
 */
package br.com.seltebex.tramitacaoprocesso.dto.relatorio;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LocalRelatorioDTO {
    private Integer codigoLocal;
    private String nomeLocal;

    /**
     * local must be non-null, and only these two fields are copied.
     */
    public static LocalRelatorioDTO from(LocalTramitacaoModel local) {
        return new LocalRelatorioDTO(
                local.getCodigo(),
                local.getNome()
        );
    }
}
