/*
 * Registers Spring's MethodValidationPostProcessor as a bean, so Bean Validation constraints on
 * method parameters and return values of @Validated beans are enforced.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

@Configuration
public class BeanValidationConfig {

  @Bean
  MethodValidationPostProcessor methodValidationPostProcessor() {
    return new MethodValidationPostProcessor();
  }
}
