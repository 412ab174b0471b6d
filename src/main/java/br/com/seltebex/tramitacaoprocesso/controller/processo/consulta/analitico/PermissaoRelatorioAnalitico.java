package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoDetalhamentoRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoRelatorio;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;

/**
 * Resolve a permissão para o RESUMO e a degradação de formato.
 *
 * O controle é por PAPEL (ADMINISTRADOR / supervisor), concentrado neste
 * único ponto.
 */
public class PermissaoRelatorioAnalitico {

	private PermissaoRelatorioAnalitico() {
	}

	/**
	 * A null role denies access even when supervisor is true; otherwise either administrator role
	 * or the supervisor flag is enough.
	 */
	public static boolean podeVerResumo(NivelDeAutoridadePapel papelUsuario, boolean supervisor) {
		if (papelUsuario == null) {
			return false;
		}
		return NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario)
				|| NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)
				|| supervisor;
	}

	/**
	 * Resolve o tipo efetivo de detalhamento. Formato sem suporte a resumo ou
	 * papel sem permissão caem silenciosamente em DETALHADO, nunca em erro.
	 */
	public static TipoDetalhamentoRelatorio resolverDetalhamento(TipoDetalhamentoRelatorio solicitado,
			TipoRelatorio tipoRelatorio, NivelDeAutoridadePapel papelUsuario, boolean supervisor) {
		// The checks run in the order request, format, permission, and every failure downgrades to
		// DETALHADO.
		if (solicitado == null || !solicitado.exigeResumo()) {
			return TipoDetalhamentoRelatorio.DETALHADO;
		}
		if (!formatoSuportaResumo(tipoRelatorio)) {
			return TipoDetalhamentoRelatorio.DETALHADO;
		}
		if (!podeVerResumo(papelUsuario, supervisor)) {
			return TipoDetalhamentoRelatorio.DETALHADO;
		}
		return TipoDetalhamentoRelatorio.DETALHADO_RESUMO;
	}

	/**
	 * A null format, or any other format, does not support the summary.
	 */
	public static boolean formatoSuportaResumo(TipoRelatorio tipoRelatorio) {
		return TipoRelatorio.PDF.equals(tipoRelatorio)
				|| TipoRelatorio.XLSX.equals(tipoRelatorio)
				|| TipoRelatorio.HTML.equals(tipoRelatorio);
	}
}
