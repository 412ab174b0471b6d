/*
 * Value object holding a process id, a document string, expected and actual occurrence timestamps,
 * an occurrence description and a tramitação-local id; Lombok generates accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;

@Data
public class ModeloDocumentoParaAssinaturaVO {

    private UUID idProcesso;
    private String documento;
    private Timestamp dataPrevisaoOcorrencia;
    private Timestamp dataOcorrencia;
    private String descricaoOcorrencia;
    private UUID idLocalTramitacao;

}
