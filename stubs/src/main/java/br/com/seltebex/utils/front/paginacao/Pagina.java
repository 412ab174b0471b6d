/*
 * Working replacement of the maker's library class br.com.seltebex.utils.front.paginacao.Pagina
 * (not available), written from its callers: one page of rows with the total row count of the
 * query (callers pass the count as Long, int or BigDecimal).
 */
package br.com.seltebex.utils.front.paginacao;

import java.util.List;

public class Pagina<T> {

	private List<T> registros;
	private Integer quantidadeTotal;

	public Pagina(List<T> registros, Number quantidadeTotal) {
		this.registros = registros;
		this.quantidadeTotal = quantidadeTotal == null ? null : quantidadeTotal.intValue();
	}

	public List<T> getRegistros() {
		return registros;
	}

	public Integer getQuantidadeTotal() {
		return quantidadeTotal;
	}
}
