/*
 * Working replacement of the maker's library class br.com.seltebex.utils.model.Periodo (not
 * available), written from its callers: a date interval (start, end) that TreatDate.agrupaPeriodos
 * copies with clone() and widens; the copy holds its own Date objects.
 */
package br.com.seltebex.utils.model;

import java.util.Date;

public class Periodo implements Cloneable {

	private Date dtInicio;
	private Date dtFinal;

	public Date getDtInicio() {
		return dtInicio;
	}

	public void setDtInicio(Date dtInicio) {
		this.dtInicio = dtInicio;
	}

	public Date getDtFinal() {
		return dtFinal;
	}

	public void setDtFinal(Date dtFinal) {
		this.dtFinal = dtFinal;
	}

	@Override
	public Object clone() {
		try {
			Periodo copia = (Periodo) super.clone();
			copia.dtInicio = dtInicio == null ? null : (Date) dtInicio.clone();
			copia.dtFinal = dtFinal == null ? null : (Date) dtFinal.clone();
			return copia;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
