package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Capacidades que o front usa para renderizar as opções do Relatório Analítico.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PermissaoAnaliticoVO {

	/** Quando true, o usuário pode ver o resumo. */
	private boolean podeVerResumo;
}
