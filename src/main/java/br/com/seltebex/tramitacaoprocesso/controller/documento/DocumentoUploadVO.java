/*
 * Request payload for an upload. salvarDocumentosSeparadamente chooses the per-attachment or
 * combined path, and inserirCompartilhamento turns on sharing after a successful save.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.Data;

@Data
public class DocumentoUploadVO {
    private String nome;
    @NotNull
    private List<AnexoUploadVO> anexos;
    private UUID idLocalTramitacao;
    private UUID idMesaVirtualPasta;
    private boolean inserirCompartilhamento;
    private boolean paginar;
    private boolean salvarDocumentosSeparadamente;
    private boolean inseridoPorQuemCompartilheiCom;
    
}
