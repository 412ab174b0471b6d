/*
 * Turns occurrence records into analytic rows, one per occurrence, carrying process data,
 * location, responsible person, entry, exit and time spent in business hours. montar first builds
 * an identity map from each occurrence to its successor, found within its own process after
 * sorting by code. It then walks the occurrences in exercise, number and code order, building each
 * row and marking where a new process begins. The exit is the successor's creation time, and any
 * row lacking entry or exit gets an empty duration.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import br.com.seltebex.tramitacaoprocesso.controller.comum.DuracaoExpedienteControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.FormatadorTempoPermanencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Projeta as ocorrências de tramitação em linhas analíticas. A saída de cada
 * ocorrência é a entrada da seguinte de código maior DO MESMO PROCESSO; a última
 * do processo fica sem saída.
 *
 * As linhas são lidas agrupadas por processo, e a primeira linha de cada processo
 * é marcada como início de processo. O tempo em expediente é delegado ao
 * {@link DuracaoExpedienteControlador}.
 */
public class MontadorTramitacaoAnalitica {

	/**
	 * Supplied by the second constructor or created by the no-argument one.
	 */
	private final DuracaoExpedienteControlador duracaoExpediente;

	public MontadorTramitacaoAnalitica() {
		this(new DuracaoExpedienteControlador());
	}

	public MontadorTramitacaoAnalitica(DuracaoExpedienteControlador duracaoExpediente) {
		this.duracaoExpediente = duracaoExpediente;
	}

	public List<TramitacaoAnaliticaVO> montar(List<ProcessoOcorrenciaModel> ocorrencias, UUID idCliente) {
		List<TramitacaoAnaliticaVO> linhas = new ArrayList<>();
		// Successors come from the original list, but the sorted list below holds the same
		// instances, so identity lookups still match.
		Map<ProcessoOcorrenciaModel, ProcessoOcorrenciaModel> sucessoras = mapearSucessoras(ocorrencias);

		UUID processoAnterior = null;
		for (ProcessoOcorrenciaModel ocorrencia : ordenarParaLeituraSequencial(ocorrencias)) {
			TramitacaoAnaliticaVO linha = montarLinha(ocorrencia, sucessoras.get(ocorrencia), idCliente);
			// The first row, and any row whose process id differs from the previous row's, starts
			// a process; consecutive rows with a null id count as one process because
			// Objects.equals(null, null) is true.
			linha.setInicioDeProcesso(linhas.isEmpty() || !Objects.equals(processoAnterior, linha.getIdProcesso()));
			processoAnterior = linha.getIdProcesso();
			linhas.add(linha);
		}
		return linhas;
	}

	/** Exercício/número do processo primeiro (sequências legíveis), código da tramitação depois. */
	private List<ProcessoOcorrenciaModel> ordenarParaLeituraSequencial(List<ProcessoOcorrenciaModel> ocorrencias) {
		return ocorrencias.stream()
				.sorted(Comparator.comparing(this::exercicioDe, Comparator.nullsLast(Comparator.naturalOrder()))
						.thenComparing(this::numeroDe, Comparator.nullsLast(Comparator.naturalOrder()))
						.thenComparing(ProcessoOcorrenciaModel::getCodigo, Comparator.nullsLast(Comparator.naturalOrder())))
				.collect(Collectors.toList());
	}

	private Integer exercicioDe(ProcessoOcorrenciaModel ocorrencia) {
		return ocorrencia.getProcesso() != null ? ocorrencia.getProcesso().getExercicio() : null;
	}

	private Integer numeroDe(ProcessoOcorrenciaModel ocorrencia) {
		return ocorrencia.getProcesso() != null ? ocorrencia.getProcesso().getCodigo() : null;
	}

	private Map<ProcessoOcorrenciaModel, ProcessoOcorrenciaModel> mapearSucessoras(
			List<ProcessoOcorrenciaModel> ocorrencias) {
		Map<ProcessoOcorrenciaModel, ProcessoOcorrenciaModel> sucessoras = new IdentityHashMap<>();
		// Occurrences without a process id are never grouped and get no entry, so sucessoras.get
		// returns null for them and their exit stays empty.
		for (List<ProcessoOcorrenciaModel> doMesmoProcesso : agruparPorProcesso(ocorrencias).values()) {
			for (int posicao = 0; posicao < doMesmoProcesso.size(); posicao++) {
				sucessoras.put(doMesmoProcesso.get(posicao), proximaComCodigoMaior(doMesmoProcesso, posicao));
			}
		}
		return sucessoras;
	}

	private Map<UUID, List<ProcessoOcorrenciaModel>> agruparPorProcesso(List<ProcessoOcorrenciaModel> ocorrencias) {
		Map<UUID, List<ProcessoOcorrenciaModel>> porProcesso = ocorrencias.stream()
				.filter(ocorrencia -> idProcessoDe(ocorrencia) != null)
				.collect(Collectors.groupingBy(
						this::idProcessoDe,
						LinkedHashMap::new,
						Collectors.toList()));
		// Sorting each group by code, nulls last, lets the successor search look only forward.
		porProcesso.values().forEach(doMesmoProcesso ->
				doMesmoProcesso.sort(Comparator.comparing(
						ProcessoOcorrenciaModel::getCodigo,
						Comparator.nullsLast(Comparator.naturalOrder()))));
		return porProcesso;
	}

	/** A sucessora é a seguinte de código MAIOR; ocorrência sem código fica sem sucessora. */
	private ProcessoOcorrenciaModel proximaComCodigoMaior(List<ProcessoOcorrenciaModel> doMesmoProcesso,
														  int posicao) {
		Integer codigoAtual = doMesmoProcesso.get(posicao).getCodigo();
		if (codigoAtual == null) {
			return null;
		}
		// Later occurrences with a null or equal code are skipped, so duplicate codes do not end
		// each other: codes 3, 3 and 5 give both 3s the 5 as successor, and the 5 gets none.
		for (int seguinte = posicao + 1; seguinte < doMesmoProcesso.size(); seguinte++) {
			ProcessoOcorrenciaModel candidata = doMesmoProcesso.get(seguinte);
			if (candidata.getCodigo() != null && candidata.getCodigo() > codigoAtual) {
				return candidata;
			}
		}
		return null;
	}

	private UUID idProcessoDe(ProcessoOcorrenciaModel ocorrencia) {
		return ocorrencia.getProcesso() != null ? ocorrencia.getProcesso().getIdProcesso() : null;
	}

	private TramitacaoAnaliticaVO montarLinha(ProcessoOcorrenciaModel ocorrencia, ProcessoOcorrenciaModel sucessora,
											  UUID idCliente) {
		TramitacaoAnaliticaVO linha = new TramitacaoAnaliticaVO();
		ProcessoModel processo = ocorrencia.getProcesso();
		if (processo != null) {
			linha.setIdProcesso(processo.getIdProcesso());
			linha.setNumeroProcesso(processo.getCodigo());
			linha.setExercicio(processo.getExercicio());
			// Nested objects are checked for null, so a partial process leaves these columns null
			// instead of failing.
			linha.setAssunto(processo.getTipoProcesso() != null ? processo.getTipoProcesso().getTipoProcesso() : null);
			linha.setRequerente(processo.getLocalRequisicao() != null ? processo.getLocalRequisicao().getNome() : null);
		}
		linha.setSequenciaTramitacao(ocorrencia.getCodigo());

		if (ocorrencia.getLocalTramitacao() != null) {
			linha.setIdLocal(ocorrencia.getLocalTramitacao().getIdLocalTramitacao());
			linha.setLocal(ocorrencia.getLocalTramitacao().getNome());
		}
		if (ocorrencia.getAutor() != null) {
			linha.setIdResponsavel(ocorrencia.getAutor().getIdPessoa());
			linha.setCodigoResponsavel(ocorrencia.getAutor().getCodigo());
		}

		linha.setEntrada(ocorrencia.getDataCriacao());
		// The last occurrence of a process has no successor and keeps a null exit.
		linha.setSaida(sucessora != null ? sucessora.getDataCriacao() : null);

		// duracao and tempoPermanencia come from the same Optional, so an empty duration leaves
		// the first null and formats the second from empty.
		Optional<Duration> duracao = calcularPermanencia(linha.getEntrada(), linha.getSaida(), idCliente);
		linha.setDuracao(duracao.orElse(null));
		linha.setTempoPermanencia(FormatadorTempoPermanencia.formatar(duracao));
		return linha;
	}

	private Optional<Duration> calcularPermanencia(Timestamp entrada, Timestamp saida, UUID idCliente) {
		// Without both timestamps the business-hours calculator is not called and the duration is
		// empty.
		if (entrada == null || saida == null) {
			return Optional.empty();
		}
		// Both timestamps become LocalDateTime and go, with the client id, to the business-hours
		// calculator, whose Optional is returned as is.
		return duracaoExpediente.calcularPermanencia(entrada.toLocalDateTime(), saida.toLocalDateTime(), idCliente);
	}
}
