package br.com.seltebex.tramitacaoprocesso.model.feriado;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import java.util.List;

/**
 * Places holidays in a given year.
 */
public final class FeriadoAno {

  private FeriadoAno() {
  }

  /**
   * Moves each holiday with a fixed day and month (diaMesFixo S) to the same day of the given year,
   * in place; 29 February becomes 28 February in a common year. Holidays of a movable date keep
   * the date they were registered with.
   */
  public static void feriados(final List<FeriadoModel> feriados, final Integer ano) {
    for (final FeriadoModel feriado : feriados) {
      if (SimNao.S.equals(feriado.getDiaMesFixo()) && feriado.getData() != null) {
        feriado.setData(feriado.getData().withYear(ano));
      }
    }
  }
}
