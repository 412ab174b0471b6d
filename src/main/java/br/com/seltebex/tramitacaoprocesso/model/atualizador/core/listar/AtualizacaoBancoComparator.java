/*
 * Orders updates by ascending version number using Double.compareTo, so 1.002 sorts before 1.010.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core.listar;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

import java.util.Comparator;

public class AtualizacaoBancoComparator implements Comparator<AtualizacaoDeBancoBase> {

	@Override
	public int compare(AtualizacaoDeBancoBase o1, AtualizacaoDeBancoBase o2) {
		Double versaoO1 = o1.getVersaoDaAtualizacao();
		return versaoO1.compareTo(o2.getVersaoDaAtualizacao());
	}

}
