/*
 * Holds one batch signature item: a process id, an idAssinaturaPendente and the signature as a
 * Base64 string, with Lombok-generated accessors and constructors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AssinaturaProcessoLoteVO {
	private UUID idProcesso;

	private UUID idAssinaturaPendente;

	private String assinaturaBase64;
}
