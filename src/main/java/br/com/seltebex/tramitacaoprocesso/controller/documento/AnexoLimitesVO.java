/*
 * Carries two attachment limits, a size and a simultaneous-upload count, with Lombok accessors and
 * a builder.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@AllArgsConstructor
@Builder
public class AnexoLimitesVO {
    private Integer tamanhoAnexo;
    private Integer maxArquivosSimultaneosUpload;
}
