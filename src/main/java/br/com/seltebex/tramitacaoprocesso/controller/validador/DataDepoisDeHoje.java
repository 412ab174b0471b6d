/*
 * Declares a Bean Validation constraint for fields, getters and parameters. It is kept at runtime
 * so the linked validator class can check it.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The date must fall after today; null passes (see ValidadorDataDepoisDeHoje).
 */
@Documented
@Constraint(validatedBy = ValidadorDataDepoisDeHoje.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface DataDepoisDeHoje {

  String message() default "A data deve ser posterior a hoje.";

  // Bean Validation requires groups and payload on every constraint. Leaving groups empty puts the
  // constraint in the default group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
