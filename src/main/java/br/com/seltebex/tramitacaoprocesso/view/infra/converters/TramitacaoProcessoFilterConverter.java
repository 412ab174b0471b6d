/*
 * Turns grid filter text made of quoted, bracketed arrays into SQL condition fragments that start
 * with AND and are appended to a WHERE clause. Field names pass through campo and values through
 * valor before being placed into the fragment. convertOperadorLogico handles many clauses joined
 * by one logical operator, while convertToCombo handles a single clause.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra.converters;

public class TramitacaoProcessoFilterConverter {

	public static String convert(String source) {

		return convertOperadorLogico(source, null);
	}

	/**
	 * A null operador means and; with or, the clauses are wrapped in parentheses.
	 */
	public static String convertOperadorLogico(String source, String operador) {
		String filter = "";
		if (operador == null) {
			operador = "and";
		}
		if (source != null && !source.isBlank()) {
			// Splits on the quoted operator between clauses; for example
			// ["nome","contains","ab"],"and",["id","=","5"] gives two clauses and finally yields "
			// AND UPPER(nome) LIKE UPPER('%AB%') AND id = '5'".
			String[] filters = source.split(",\"" + operador + "\",");
			if (filters != null && filters.length > 0) {
				filter = " AND ";
				if ("or".equals(operador)) {
					filter += " ( ";
				}
				for (int i = 0; i < filters.length; i++) {
					String filtro = filters[i];
					filtro = filtro.replaceAll("]", "");
					filtro = filtro.replaceAll("\\[", "");
					// After brackets are removed, each clause splits on quote-comma into field,
					// operator and value.
					String[] itens = filtro.split("\",");
					for (int j = 0; j < itens.length; j++) {
						if (itens[j].startsWith("\"")) {
							itens[j] = itens[j].replace("\"", "");
						}
						if (itens[j].endsWith("\"")) {
							itens[j] = itens[j].substring(0, itens[j].length() - 2);
						}
						// Item 0 is the field name, every later item is a value.
						itens[j] = j == 0 ? campo(itens[j]) : valor(itens[j]);
					}

					// Each clause needs at least three items, otherwise indexing throws
					// ArrayIndexOutOfBoundsException; an operator matching no branch adds nothing.
					if (itens[1].equals("=") || itens[1].equals("<>") || itens[1].equals("<") ||
							itens[1].equals(">") || itens[1].equals("<=") || itens[1].equals(">=")) {

						// A numeric value such as 5 is compared as-is in quotes; other text is
						// upper-cased on both sides, so it compares without regard to case.
						try {
							Double.parseDouble(itens[2]);
							filter += itens[0] + " " + itens[1] + " '" + itens[2] + "'";
						} catch (NumberFormatException e) {
							filter += "UPPER(" + itens[0] + ") " + itens[1] + " UPPER('" + itens[2] + "')";
						}
					} else if (itens[1].equals("contains")) {
						filter += "UPPER(" + itens[0] + ") LIKE UPPER('%" + itens[2].toUpperCase() + "%')";
					} else if (itens[1].equals("notcontains")) {
						filter += " UPPER(" + itens[0] + ") NOT LIKE UPPER('%" + itens[2].toUpperCase() + "%')";
					} else if (itens[1].equals("startswith")) {
						filter += " UPPER(" + itens[0] + ") LIKE UPPER('" + itens[2].toUpperCase() + "%')";
					} else if (itens[1].equals("endswith")) {
						filter += " UPPER(" + itens[0] + ") LIKE UPPER('%" + itens[2].toUpperCase() + "')";
					}

					// The operator is appended only between clauses, not after the last.
					if (i + 1 != filters.length) {
						filter += " " + operador.toUpperCase() + " ";
					}

				}
				if ("or".equals(operador)) {
					filter += " ) ";
				}
			}
		}
		// With the default and operator and a single clause whose operator matched no branch, only
		// the leading " AND " is left, and it is cleared here.
		if (filter.equals(" " + operador.toUpperCase() + " ")) {
			filter = "";
		}

		return filter;
	}

	/**
	 * Builds one condition from a single array; any non-null source yields at least " AND ", even
	 * when nothing else is appended.
	 */
	public static String convertToCombo(String source) {
		String filter = "";
		if (source != null) {

			filter = " AND ";

			source = source.replaceAll("]", "");
			source = source.replaceAll("\\[", "");

			String[] itens = source.split("\",");
			if (itens != null) {
				for (int j = 0; j < itens.length; j++) {
					if (itens[j].startsWith("\"")) {
						itens[j] = itens[j].replace("\"", "");
					}
					if (itens[j].endsWith("\"")) {
						itens[j] = itens[j].substring(0, itens[j].length() - 2);
					}
					itens[j] = j == 0 ? campo(itens[j]) : valor(itens[j]);
				}

				if (itens.length == 3) {
					if (itens[1].equals("=") || itens[1].equals("<>") || itens[1].equals("<") || itens[1].equals(">")
							|| itens[1].equals("<=") || itens[1].equals(">=")) {
						// Comparison operators here never upper-case, so text compares
						// case-sensitively.
						filter += itens[0] + " " + itens[1] + " '" + itens[2] + "'";
					} else if (itens[1].equals("contains")) {
						filter += "UPPER(" + itens[0] + ") LIKE UPPER('%" + itens[2].toUpperCase() + "%')";
					} else if (itens[1].equals("notcontains")) {
						filter += " UPPER(" + itens[0] + ") NOT LIKE UPPER('%" + itens[2].toUpperCase() + "%')";
					} else if (itens[1].equals("startswith")) {
						filter += " UPPER(" + itens[0] + ") LIKE UPPER('" + itens[2].toUpperCase() + "%')";
					} else if (itens[1].equals("endswith")) {
						filter += " UPPER(" + itens[0] + ") LIKE UPPER('%" + itens[2].toUpperCase() + "')";
					}
				} else if (itens.length == 2) {
					filter += itens[0] + " = '" + itens[1] + "'";
				}
			}
		}
		return filter;
	}

	/**
	 * Keeps only letters, digits, underscore and dot in the field name.
	 */
	private static String campo(String nome) {
		return nome.replaceAll("[^A-Za-z0-9_.]", "");
	}

	/**
	 * Doubles each single quote, the SQL way to write a quote inside a string literal.
	 */
	private static String valor(String texto) {
		return texto.replace("'", "''");
	}
}
