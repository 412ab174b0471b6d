/*
 * Working replacement of the maker's library class br.com.seltebex.utils.model.Competencia (not
 * available), written from its callers: a month (1 to 12) of a year, read by TreatDate.
 */
package br.com.seltebex.utils.model;

public class Competencia {

	private Integer mes;
	private Integer ano;

	public Integer getMes() {
		return mes;
	}

	public Integer getAno() {
		return ano;
	}
}
