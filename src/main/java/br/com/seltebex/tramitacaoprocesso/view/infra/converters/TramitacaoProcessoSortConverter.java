/*
 * Builds SQL ORDER BY clauses from a JSON array that Gson parses into SortVO entries, each giving
 * a selector and a descending flag. Every entry becomes its column followed by DESC NULLS LAST or
 * ASC NULLS FIRST, and entries are joined by commas in list order. convert sends every selector
 * through validSelector, while the three screen-specific variants first map certain selectors to
 * MIN(...) or a qualified name and validate the rest.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra.converters;

import br.com.seltebex.tramitacaoprocesso.controller.SortVO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TramitacaoProcessoSortConverter {

	public static String convert(final String source) {
		// Gson returns null for a null or empty source, which leaves orderBy empty; malformed JSON
		// throws JsonSyntaxException.
		final List<SortVO> sorts = new Gson().fromJson(source, new TypeToken<List<SortVO>>() {
		}.getType());
		String orderBy = "";
		if (sorts != null && sorts.size() > 0) {
			orderBy = "ORDER BY ";
			for (int i = 0; i < sorts.size(); i++) {
				// For entries nome descending and id ascending the result is "ORDER BY nome DESC
				// NULLS LAST , id ASC NULLS FIRST ".
				orderBy += validSelector(sorts.get(i).getSelector()) + (sorts.get(i).isDesc() ? " DESC NULLS LAST " : " ASC NULLS FIRST ");
				if ((i + 1) != sorts.size()) {
					orderBy += ", ";
				}
			}
		}

		return orderBy;
	}

	private static String validSelector(final String selector) {
		// Accepts dot-separated identifiers that each start with a letter or underscore, such as
		// processo.codigo; anything else, null included, aborts the whole clause with
		// IllegalArgumentException.
		if (selector == null || !selector.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*")) {
			throw new IllegalArgumentException("Invalid sort selector");
		}
		return selector;
	}

	public static String convertPesquisaTramitacao(final String source) {
		final List<SortVO> sorts = new Gson().fromJson(source, new TypeToken<List<SortVO>>() {
		}.getType());
		String orderBy = "";
		if (sorts != null && sorts.size() > 0) {
			orderBy = "ORDER BY ";
			for (int i = 0; i < sorts.size(); i++) {
				// getSelector is compared directly, so a null selector throws NullPointerException
				// instead of the validation error.
				if(sorts.get(i).getSelector().equals("dataUltimaTramitacao") || sorts.get(i).getSelector().equals("tipoProcesso")) {
					// dataUltimaTramitacao and tipoProcesso sort by their minimum, e.g.
					// "MIN(tipoProcesso) ASC NULLS FIRST ".
					orderBy += "MIN(" + sorts.get(i).getSelector() + ")" + (sorts.get(i).isDesc() ? " DESC NULLS LAST " : " ASC NULLS FIRST ");
					if ((i + 1) != sorts.size()) {
						orderBy += ", ";
					}
				}else {
					orderBy += validSelector(sorts.get(i).getSelector()) + (sorts.get(i).isDesc() ? " DESC NULLS LAST " : " ASC NULLS FIRST ");
					if ((i + 1) != sorts.size()) {
						orderBy += ", ";
					}
				}
			}
		}
		return orderBy;
	}
	
	public static String convertNotificacao(final String source) {
		final List<SortVO> sorts = new Gson().fromJson(source, new TypeToken<List<SortVO>>() {
		}.getType());
		String orderBy = "";
		if (sorts != null && sorts.size() > 0) {
			orderBy = "ORDER BY ";
			for (int i = 0; i < sorts.size(); i++) {
				if(sorts.get(i).getSelector().equals("dataUltimaTramitacao") || sorts.get(i).getSelector().equals("tipoProcesso")) {
					orderBy += "MIN(" + sorts.get(i).getSelector() + ")" + (sorts.get(i).isDesc() ? " DESC NULLS LAST " : " ASC NULLS FIRST ");
					if ((i + 1) != sorts.size()) {
						orderBy += ", ";
					}
				}else if(sorts.get(i).getSelector().equals("codigo")) {
					// codigo is qualified with the processo prefix, giving e.g. "processo.codigo
					// DESC NULLS LAST ".
					orderBy += "processo." + sorts.get(i).getSelector() + (sorts.get(i).isDesc() ? " DESC NULLS LAST " : " ASC NULLS FIRST ");
					if ((i + 1) != sorts.size()) {
						orderBy += ", ";
					}
				}else {
					orderBy += validSelector(sorts.get(i).getSelector()) + (sorts.get(i).isDesc() ? " DESC NULLS LAST " : " ASC NULLS FIRST ");
					if ((i + 1) != sorts.size()) {
						orderBy += ", ";
					}
				}
			}
		}
		return orderBy;
	}

	public static String convertPesquisaGeral(final String source) {
		final List<SortVO> sorts = new Gson().fromJson(source, new TypeToken<List<SortVO>>() {
		}.getType());

		String orderBy = "";
		if (sorts != null && sorts.size() > 0) {
			orderBy = "ORDER BY ";
			for (int i = 0; i < sorts.size(); i++) {
				// etapaAtual joins the MIN-wrapped columns here, which the other variants do not
				// do.
				if(sorts.get(i).getSelector().equals("dataUltimaTramitacao") || sorts.get(i).getSelector().equals("etapaAtual") || sorts.get(i).getSelector().equals("tipoProcesso")) {
					orderBy += "MIN(" + sorts.get(i).getSelector() + ")" + (sorts.get(i).isDesc() ? " DESC NULLS LAST " : " ASC NULLS FIRST ");
					if ((i + 1) != sorts.size()) {
						orderBy += ", ";
					}
				}else {
					orderBy += validSelector(sorts.get(i).getSelector()) + (sorts.get(i).isDesc() ? " DESC NULLS LAST " : " ASC NULLS FIRST ");
					if ((i + 1) != sorts.size()) {
						orderBy += ", ";
					}
				}
			}
		}
		return orderBy;
	}
}
