/*
 * Immutable record that pairs a configuration parameter with its value for one client
 * municipality, and refers to shared type records for the parameter's type and screen.
 */
package br.com.seltebex.tramitacaoprocesso.model.integracao.web;

import java.util.UUID;

public record ScpWebParametroConfigValorVO(UUID uuid, ScpWebParametroConfigValorVO.ParametroConfigVO parametroConfig,
		UUID municipioCliente, String valor) {
	public record ParametroConfigVO(Integer codigo, String nome, ScpWebTipoComumVO parametroConfigTipo,
			Integer identificador, ScpWebTipoComumVO parametroConfigTela) {

	}
}
