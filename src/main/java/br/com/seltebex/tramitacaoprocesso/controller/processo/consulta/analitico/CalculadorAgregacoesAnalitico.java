/*
 * Turns assembled analytic rows into two aggregates: an overall summary with count, mean and
 * median, and a per-server, per-location summary sorted by mean time, highest first. Both paths
 * read only rows whose calculated duration is present and turn it into whole minutes. They share
 * the media helper, which rounds to the nearest minute and returns 0 for an empty list. Displayed
 * times are FormatadorTempoPermanencia applied to Duration.ofMinutes of those values.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import br.com.seltebex.tramitacaoprocesso.controller.comum.FormatadorTempoPermanencia;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Agrega as métricas derivadas da duração do tempo em expediente entre registros já montados.
 * Considera apenas as tramitações com duração calculada (as que têm saída).
 */
public class CalculadorAgregacoesAnalitico {

	public SumarioGerencialVO calcularSumario(List<TramitacaoAnaliticaVO> linhas) {
		List<Long> minutos = minutosDasFinalizadas(linhas);

		SumarioGerencialVO sumario = new SumarioGerencialVO();
		sumario.setTotalTramitacoesDespachadas(minutos.size());
		// With no finished rows the list is empty, so the count is 0 and the mean and median are
		// both zero minutes rather than an error.
		sumario.setTempoMedio(FormatadorTempoPermanencia.formatar(Duration.ofMinutes(media(minutos))));
		sumario.setMediana(FormatadorTempoPermanencia.formatar(Duration.ofMinutes(mediana(minutos))));
		return sumario;
	}

	public List<ResumoPorServidorVO> calcularResumoPorServidor(List<TramitacaoAnaliticaVO> linhas) {
		Map<ChaveServidorLocal, List<Long>> agrupado = new LinkedHashMap<>();
		for (TramitacaoAnaliticaVO linha : linhas) {
			// Rows without a duration (no exit) are skipped, so they neither create a group nor
			// add to its total.
			if (linha.getDuracaoCalculada().isEmpty()) {
				continue;
			}
			// The key compares only server code and location id, so rows with the same pair but
			// different display names fall into one group, and that group shows the names from the
			// first row seen.
			ChaveServidorLocal chave = new ChaveServidorLocal(linha.getCodigoResponsavel(), linha.getIdLocal(),
					linha.getResponsavel(), linha.getLocal());
			agrupado.computeIfAbsent(chave, ignorada -> new ArrayList<>())
					.add(linha.getDuracaoCalculada().get().toMinutes());
		}

		// The stream is ordered and sorted() is stable, so groups with equal mean minutes keep
		// their first-seen order from the LinkedHashMap.
		return agrupado.entrySet().stream()
				.map(entrada -> montarResumo(entrada.getKey(), entrada.getValue()))
				.sorted(Comparator.comparingLong(ResumoPorServidorVO::getMinutosMedios).reversed())
				.collect(Collectors.toList());
	}

	private ResumoPorServidorVO montarResumo(ChaveServidorLocal chave, List<Long> minutos) {
		ResumoPorServidorVO resumo = new ResumoPorServidorVO();
		resumo.setServidor(chave.nomeServidor());
		resumo.setLocal(chave.nomeLocal());
		resumo.setTotalTramitacoes(minutos.size());
		// minutosMedios keeps the rounded number that the caller's sort uses, while tempoMedio
		// holds the same value as formatted text.
		resumo.setMinutosMedios(media(minutos));
		resumo.setTempoMedio(FormatadorTempoPermanencia.formatar(Duration.ofMinutes(media(minutos))));
		return resumo;
	}

	private List<Long> minutosDasFinalizadas(List<TramitacaoAnaliticaVO> linhas) {
		return linhas.stream()
				.map(TramitacaoAnaliticaVO::getDuracaoCalculada)
				.filter(Optional::isPresent)
				.map(duracao -> duracao.get().toMinutes())
				.collect(Collectors.toList());
	}

	private long media(List<Long> minutos) {
		if (minutos.isEmpty()) {
			return 0L;
		}
		// Example: 10, 15 and 20 average 15.0, giving 15, while 10 and 15 average 12.5, which
		// Math.round turns into 13.
		return Math.round(minutos.stream().mapToLong(Long::longValue).average().orElse(0.0));
	}

	private long mediana(List<Long> minutos) {
		if (minutos.isEmpty()) {
			return 0L;
		}
		// The sort works on a copy, so the caller's list keeps its order.
		List<Long> ordenados = minutos.stream().sorted().collect(Collectors.toList());
		int meio = ordenados.size() / 2;
		if (ordenados.size() % 2 == 1) {
			return ordenados.get(meio);
		}
		// An even count takes the rounded mean of the two middle values: for 10, 20, 30 and 45,
		// meio is 2, and the result is (20+30)/2.0 = 25.
		return Math.round((ordenados.get(meio - 1) + ordenados.get(meio)) / 2.0);
	}

	/** Chave de agrupamento: igualdade apenas por código do servidor e local; os nomes são só para exibição. */
	private record ChaveServidorLocal(Integer codigoServidor, UUID idLocal, String nomeServidor,
									  String nomeLocal) {
		@Override
		public boolean equals(Object outro) {
			if (this == outro) {
				return true;
			}
			if (!(outro instanceof ChaveServidorLocal chave)) {
				return false;
			}
			return Objects.equals(codigoServidor, chave.codigoServidor)
					&& Objects.equals(idLocal, chave.idLocal);
		}

		@Override
		public int hashCode() {
			// The hash uses the same two fields as equals, so HashMap grouping matches the
			// equality that ignores names.
			return Objects.hash(codigoServidor, idLocal);
		}
	}
}
