package br.com.seltebex.tramitacaoprocesso.controller.validador;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * At least one of the named fields of the class must be a non-empty collection (see
 * ValidadorUmaListaPreenchida).
 */
@Documented
@Constraint(validatedBy = ValidadorUmaListaPreenchida.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TemUmaListaPreenchida {

  String message() default "Ao menos uma das listas deve ser preenchida.";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  String[] campos();
}
