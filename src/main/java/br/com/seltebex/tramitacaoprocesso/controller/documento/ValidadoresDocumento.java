/*
 * Adds nothing to ValidadoresComuns; it exists so those rules can be injected as a Spring
 * component.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.controller.validador.ValidadoresComuns;

import org.springframework.stereotype.Component;

@Component
public class ValidadoresDocumento extends ValidadoresComuns {
}
