/*
 * Accepts a DataDepoisDeHoje-constrained Date only if it falls strictly after today; a null date
 * passes.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class ValidadorDataDepoisDeHoje implements ConstraintValidator<DataDepoisDeHoje, Date> {

  @Override
  public boolean isValid(Date value, ConstraintValidatorContext context) {
    if (value == null) {
      return true;
    }

    // Compares calendar days in the server's default zone, so a moment later today still fails and
    // only tomorrow or later passes.
    final LocalDate givenDate = value.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    final LocalDate today = LocalDate.now();

    return givenDate.isAfter(today);
  }
}
