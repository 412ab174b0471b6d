/*
 * Sorts signatures by dataAssinatura, earliest first. It compares millisecond values directly
 * rather than subtracting them, so it avoids int overflow. Both signatures must have a non-null
 * dataAssinatura.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import java.util.Comparator;

public class DocumentoAssinaturaModelComparator implements Comparator<DocumentoAssinaturaModel>
{
	@Override
	public int compare(DocumentoAssinaturaModel o1, DocumentoAssinaturaModel o2) {
		if (o1.getDataAssinatura().getTime() > o2.getDataAssinatura().getTime()) {
			return 1;
		} else if (o1.getDataAssinatura().getTime() < o2.getDataAssinatura().getTime()) {
			return -1;
		} else {
			return 0;
		}
	}
}
