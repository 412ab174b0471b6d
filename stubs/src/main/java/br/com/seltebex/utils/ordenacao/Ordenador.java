/*
 * Working replacement of the maker's library class br.com.seltebex.utils.ordenacao.Ordenador (not
 * available), written from its callers: sorts a list of beans by one or more of their properties,
 * nested paths such as "grupoTipoFluxoProcesso.nome" included, through Spring's PropertyComparator
 * (rows whose property is null go last). Returns a new sorted list; the one passed in is left as is.
 */
package br.com.seltebex.utils.ordenacao;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.support.PropertyComparator;

public final class Ordenador {

	private Ordenador() {
	}

	public static <T> List<T> ordenarAsc(List<T> lista, String... propriedades) {
		return ordenar(lista, true, propriedades);
	}

	public static <T> List<T> ordenarDesc(List<T> lista, String... propriedades) {
		return ordenar(lista, false, propriedades);
	}

	private static <T> List<T> ordenar(List<T> lista, boolean ascendente, String... propriedades) {
		Comparator<T> comparador = null;
		for (String propriedade : propriedades) {
			Comparator<T> porPropriedade = new PropertyComparator<>(propriedade, false, ascendente);
			comparador = comparador == null ? porPropriedade : comparador.thenComparing(porPropriedade);
		}
		List<T> ordenada = new ArrayList<>(lista);
		if (comparador != null) {
			ordenada.sort(comparador);
		}
		return ordenada;
	}
}
