/*
 * Decides the confirmation label shown for a process occurrence. An occurrence with its own
 * electronic acceptance date is always confirmed. When electronic acceptance is enabled and the
 * occurrence is concluded, cancelled or suspended, it takes its confirmation from its origin,
 * which buscarOrigem finds as the occurrence with the highest code below its own, ignoring
 * excluded and extra occurrences. Every other case gives the not-confirmed label.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class ConfirmacaoRecebimentoResolver {

	public static final String CONFIRMADO = "Confirmação: OK";
	public static final String NAO_CONFIRMADO = "Confirmação: não";

	private static final Set<SituacaoProcesso> SITUACOES_DE_ENCERRAMENTO = EnumSet.of(
			SituacaoProcesso.CONCLUIDO,
			SituacaoProcesso.CANCELADO,
			SituacaoProcesso.SUSPENSO
	);

	private ConfirmacaoRecebimentoResolver() {
	}

	public static String resolver(ProcessoOcorrenciaModel ocorrencia,
	                              List<ProcessoOcorrenciaModel> ocorrenciasDoProcesso,
	                              boolean aceiteEletronicoHabilitado) {
		if (ocorrencia.getDataAceiteEletronico() != null) {
			return CONFIRMADO;
		}
		if (aceiteEletronicoHabilitado && SITUACOES_DE_ENCERRAMENTO.contains(ocorrencia.getSituacao())) {
			return buscarOrigem(ocorrencia, ocorrenciasDoProcesso)
					.filter(origem -> origem.getDataAceiteEletronico() != null)
					.map(origem -> CONFIRMADO)
					.orElse(NAO_CONFIRMADO);
		}
		return NAO_CONFIRMADO;
	}

	private static Optional<ProcessoOcorrenciaModel> buscarOrigem(ProcessoOcorrenciaModel ocorrencia,
	                                                               List<ProcessoOcorrenciaModel> ocorrenciasDoProcesso) {
		// A missing code or list means no origin, so the caller gets the not-confirmed label.
		// Example: candidates with codes 3 and 5 and a current code of 7 pick 5, unless 5 is
		// excluded or extra, then 3; a null extra flag counts as not extra.
		if (ocorrencia.getCodigo() == null || ocorrenciasDoProcesso == null) {
			return Optional.empty();
		}
		return ocorrenciasDoProcesso.stream()
				.filter(candidata -> candidata.getCodigo() != null
						&& candidata.getCodigo() < ocorrencia.getCodigo())
				.filter(candidata -> !SituacaoProcesso.EXCLUIDO.equals(candidata.getSituacao()))
				.filter(candidata -> !Boolean.TRUE.equals(candidata.getOcorrenciaExtra()))
				.max(Comparator.comparing(ProcessoOcorrenciaModel::getCodigo));
	}
}
