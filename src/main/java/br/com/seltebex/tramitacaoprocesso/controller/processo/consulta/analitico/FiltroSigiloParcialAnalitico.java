/*
 * Decides which occurrences reach the analytic report by grouping them per process and dropping
 * whole groups whose process is marked partially secret and which the requester may not view. For
 * such a process it looks up the full occurrence list and requester document passed to the
 * constructor, finds the current occurrence, and leaves the final decision to
 * ProcessoControlador.validaSigiloParcialProcesso. The static helpers group occurrences and list
 * the ids of partially secret processes without needing an instance.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Oculta processos com sigilo parcial que o solicitante não pode enxergar,
 * reusando a regra de ProcessoControlador; as ocorrências desses processos são omitidas.
 */
public class FiltroSigiloParcialAnalitico {

	private final ProcessoControlador processoControlador;
	/**
	 * Keyed by process id; a partially secret process with no entry, or with an empty list, is
	 * hidden.
	 */
	private final Map<UUID, List<ProcessoOcorrenciaModel>> ocorrenciasCompletasPorProcesso;
	/**
	 * A missing entry sends null as the requester document to the controller's check.
	 */
	private final Map<UUID, String> cpfCnpjRequerentePorProcesso;

	public FiltroSigiloParcialAnalitico(ProcessoControlador processoControlador,
			Map<UUID, List<ProcessoOcorrenciaModel>> ocorrenciasCompletasPorProcesso,
			Map<UUID, String> cpfCnpjRequerentePorProcesso) {
		this.processoControlador = processoControlador;
		this.ocorrenciasCompletasPorProcesso = ocorrenciasCompletasPorProcesso;
		this.cpfCnpjRequerentePorProcesso = cpfCnpjRequerentePorProcesso;
	}

	public List<ProcessoOcorrenciaModel> filtrar(List<ProcessoOcorrenciaModel> ocorrencias,
			NivelDeAutoridadePapel papelUsuario, PessoaVO pessoa) {
		List<ProcessoOcorrenciaModel> visiveis = new ArrayList<>();
		// The grouping drops occurrences without a process or process id, so those are never
		// returned.
		for (Map.Entry<UUID, List<ProcessoOcorrenciaModel>> entrada : agruparPorProcesso(ocorrencias).entrySet()) {
			List<ProcessoOcorrenciaModel> filtradas = entrada.getValue();
			// The flag is read from the group's first occurrence only; null or false counts as not
			// secret, so the group is kept whole.
			if (!Boolean.TRUE.equals(filtradas.get(0).getProcesso().getSigiloParcial())) {
				visiveis.addAll(filtradas);
				continue;
			}
			// The decision covers the whole process: every occurrence of the group is kept, or
			// none is.
			if (podeVisualizar(entrada.getKey(), papelUsuario, pessoa)) {
				visiveis.addAll(filtradas);
			}
		}
		return visiveis;
	}

	public static Map<UUID, List<ProcessoOcorrenciaModel>> agruparPorProcesso(List<ProcessoOcorrenciaModel> ocorrencias) {
		return ocorrencias.stream()
				.filter(ocorrencia -> ocorrencia.getProcesso() != null
						&& ocorrencia.getProcesso().getIdProcesso() != null)
				.collect(Collectors.groupingBy(
						ocorrencia -> ocorrencia.getProcesso().getIdProcesso(),
						LinkedHashMap::new,
						Collectors.toList()));
	}

	public static List<UUID> idsDeProcessosComSigiloParcial(List<ProcessoOcorrenciaModel> ocorrencias) {
		return agruparPorProcesso(ocorrencias).entrySet().stream()
				.filter(entrada -> Boolean.TRUE.equals(entrada.getValue().get(0).getProcesso().getSigiloParcial()))
				.map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	private boolean podeVisualizar(UUID idProcesso, NivelDeAutoridadePapel papelUsuario, PessoaVO pessoa) {
		List<ProcessoOcorrenciaModel> todas = ocorrenciasCompletasPorProcesso.get(idProcesso);
		if (todas == null || todas.isEmpty()) {
			return false;
		}
		// When several occurrences are marked current, the first one in the full list is used.
		ProcessoOcorrenciaModel vigente = todas.stream()
				.filter(ocorrencia -> Boolean.TRUE.equals(ocorrencia.getVigente()))
				.findFirst()
				.orElse(null);
		// A process with no current occurrence is hidden.
		if (vigente == null) {
			return false;
		}
		// Only an explicit TRUE from the controller grants access; null counts as a denial.
		return Boolean.TRUE.equals(processoControlador.validaSigiloParcialProcesso(
				todas, vigente, cpfCnpjRequerentePorProcesso.get(idProcesso), pessoa, papelUsuario));
	}
}
