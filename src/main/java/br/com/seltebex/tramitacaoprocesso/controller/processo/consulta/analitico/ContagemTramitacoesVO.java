package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Contagem total de tramitações.
 *
 * <p>{@code total} é o número total de tramitações.
 * {@code excedeuLimite} indica se ultrapassa o teto de {@link #TETO_TRAMITACOES}.
 * {@code limite} expõe o valor do teto.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContagemTramitacoesVO {

	/** Teto de tramitações acima do qual o limite é considerado excedido. */
	public static final int TETO_TRAMITACOES = 5000;

	private long total;
	private boolean excedeuLimite;
	private int limite;

	/**
	 * The limit is exceeded only when strictly greater: 5000 is within it, 5001 exceeds it.
	 */
	public static ContagemTramitacoesVO de(long total) {
		return new ContagemTramitacoesVO(total, total > TETO_TRAMITACOES, TETO_TRAMITACOES);
	}
}
