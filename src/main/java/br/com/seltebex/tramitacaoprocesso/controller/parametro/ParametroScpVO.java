/*
 * Pairs a lock type with an integer value: parametroSimNao converts a SimNao through
 * SimNao.toZeroUm, and max keeps the larger value, favouring a on ties and the non-null side when
 * one is null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.parametro;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

public record ParametroScpVO(TpParametroBloqueioCadastroScp parametro, Integer valor) {

	public static ParametroScpVO parametroSimNao(TpParametroBloqueioCadastroScp parametro, SimNao simNao) {
		return new ParametroScpVO(parametro, SimNao.toZeroUm(simNao));
	}

	public static ParametroScpVO max(ParametroScpVO a, ParametroScpVO b) {
		if (a == null) return b;
		if (b == null) return a;
		return Integer.compare(a.valor(), b.valor()) >= 0 ? a : b;
	}
}
