/*
 * Groups the three lock settings into one record. A group is built from a database list keyed by
 * type, as all zeros, or by merging two groups component by component with ParametroScpVO.max.
 */
package br.com.seltebex.tramitacaoprocesso.controller.parametro;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public record ParametrosScpBloqueioCadastroVO(
		ParametroScpVO bloqueioPFAutonomo,
		ParametroScpVO bloqueioPFSRH,
		ParametroScpVO bloqueioPJMunicipio
) {
	public static ParametrosScpBloqueioCadastroVO from(List<ParametroScpVO> children) {
		// Collectors.toMap throws IllegalStateException if the list holds the same type twice, and
		// a type absent from the list leaves its component null.
		Map<TpParametroBloqueioCadastroScp, ParametroScpVO> tiposBloqueio =
				children.stream().collect(Collectors.toMap(ParametroScpVO::parametro, Function.identity()));
		return new ParametrosScpBloqueioCadastroVO(
				tiposBloqueio.get(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPFAUTONOMO),
				tiposBloqueio.get(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPFSRH),
				tiposBloqueio.get(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPJMUNICIPIO)
		);
	}

	public static ParametrosScpBloqueioCadastroVO semBloqueios() {
		return new ParametrosScpBloqueioCadastroVO(
				new ParametroScpVO(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPFAUTONOMO, 0),
				new ParametroScpVO(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPFSRH, 0),
				new ParametroScpVO(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPJMUNICIPIO, 0)
		);
	}

	/**
	 * Example: if primeiro has PF autonomous value 0 and segundo has 1, segundo's entry is kept,
	 * so a lock in either source wins. A null component on one side takes the other side's entry.
	 */
	public static ParametrosScpBloqueioCadastroVO qualquerBloqueado(ParametrosScpBloqueioCadastroVO primeiro, ParametrosScpBloqueioCadastroVO segundo) {
		return new ParametrosScpBloqueioCadastroVO(
				ParametroScpVO.max(primeiro.bloqueioPFAutonomo, segundo.bloqueioPFAutonomo),
				ParametroScpVO.max(primeiro.bloqueioPFSRH, segundo.bloqueioPFSRH),
				ParametroScpVO.max(primeiro.bloqueioPJMunicipio, segundo.bloqueioPJMunicipio)
		);
	}
}
