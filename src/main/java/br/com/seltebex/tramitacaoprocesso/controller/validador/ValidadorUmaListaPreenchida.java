/*
 * Passes an object when at least one of the fields named in the TemUmaListaPreenchida annotation,
 * read by reflection, holds a non-empty Collection.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;

public class ValidadorUmaListaPreenchida
    implements ConstraintValidator<TemUmaListaPreenchida, Object> {
  private String[] campos;

  @Override
  public void initialize(final TemUmaListaPreenchida ann) {
    campos = ann.campos();
  }

  @Override
  public boolean isValid(final Object obj, final ConstraintValidatorContext ctx) {
    try {
      for (final String nome : campos) {
        // getDeclaredField sees only fields declared on the object's own class. An inherited or
        // unknown name throws, which lands in the catch and fails validation.
        final var campo = obj.getClass().getDeclaredField(nome);
        campo.setAccessible(true);
        final var val = campo.get(obj);
        if (val instanceof Collection<?> list && !list.isEmpty()) {
          return true;
        }
      }
      // Null fields, fields that are not collections, and empty collections all fall through to
      // false.
      return false;
    } catch (final Exception e) {
      return false;
    }
  }
}
