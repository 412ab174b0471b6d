/*
 * Orders signature records ascending by codigo, using the difference of the two codes as the
 * comparison result.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import java.util.Comparator;

public class ProcessoAnexoAssinaturaComparator implements Comparator<ProcessoAnexoAssinaturaModel> {
    @Override
    public int compare(ProcessoAnexoAssinaturaModel o1, ProcessoAnexoAssinaturaModel o2) {
        return o1.getCodigo() - o2.getCodigo();
    }
}
