/*
 * Carries a request to compact attachments, namely the ids of attachments, signatures and
 * documents plus document data and a description, and collects the resulting AnexoVO items. Lombok
 * generates accessors, equals, hashCode and toString.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class CompactarAnexoVO {
    private List<UUID> idsAnexo;
    private List<UUID> idsAssinatura;
    private List<UUID> idsDocumento;
    private List<DadosDocumentoVO> documentos;
    private String descricao;
    /**
     * Starts as an empty list so results can be added right away, unless a setter call replaces it
     * with null.
     */
    private List<AnexoVO> anexosCompactados = new ArrayList<>();
}
