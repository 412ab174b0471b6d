/*
 * Request naming a signer and the ids of the documents to prepare for signing.
 */
package br.com.seltebex.tramitacaoprocesso.dto.assinatura;

import java.util.List;
import java.util.UUID;

public record PrepararAssinaturaRequestDTO(
        String nome,
        List<UUID> idsDocumentosParaAssinar
) {}
