/*
 * Request to prepare signing of a process attachment. It carries the attachment, certificate and
 * chain as Base64, plus signer name and URL.
 */
package br.com.seltebex.tramitacaoprocesso.dto.assinatura;

import java.util.UUID;

public record PrepararAssinaturaAnexoRequestDTO(
        UUID   idCliente,
        String anexoBase64,
        String certificadoBase64,
        String cadeiaBase64,
        String nomeAssinante,
        String url,
        UUID   idProcessoAnexo
) {}
