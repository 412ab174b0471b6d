/*
 * Joins external signatures into one newline-separated text, skipping null entries and trimming
 * the signer name and date of each; a null or empty list gives an empty string.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class AssinaturaExternaTexto {

	private static final String SEPARADOR = "\n";
	private static final String SEM_NOME = "Assinatura externa";

	private AssinaturaExternaTexto() {
	}

	public static String formatar(List<AssinaturaVO> externas) {
		if (externas == null || externas.isEmpty()) {
			return "";
		}
		return externas.stream()
				.filter(Objects::nonNull)
				.map(AssinaturaExternaTexto::formatarUma)
				.collect(Collectors.joining(SEPARADOR));
	}

	/**
	 * Example: name X and date D give "X (externa - D)"; a blank name with date D gives
	 * "Assinatura externa (D)", and a blank name and date give only "Assinatura externa".
	 */
	private static String formatarUma(AssinaturaVO assinatura) {
		String nome = vazioSeNulo(assinatura.getNomeAssinador());
		String data = vazioSeNulo(assinatura.getAssinadoEm());
		if (nome.isBlank()) {
			return data.isBlank() ? SEM_NOME : SEM_NOME + " (" + data + ")";
		}
		return data.isBlank()
				? nome + " (externa)"
				: nome + " (externa - " + data + ")";
	}

	private static String vazioSeNulo(String valor) {
		return valor == null ? "" : valor.trim();
	}
}
