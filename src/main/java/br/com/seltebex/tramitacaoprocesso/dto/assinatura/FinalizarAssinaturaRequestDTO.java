/*
 * Request to finish a pending signature with its id, document id and Base64 signature.
 */
package br.com.seltebex.tramitacaoprocesso.dto.assinatura;

import java.util.UUID;

public record FinalizarAssinaturaRequestDTO(
        UUID   idAssinaturaPendente,
        UUID   idDocumentoAssinatura,
        String assinaturaBase64
) {}
