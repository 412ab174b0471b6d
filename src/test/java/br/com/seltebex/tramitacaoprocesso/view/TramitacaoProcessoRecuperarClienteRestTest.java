/*
 * Calls the client lookup twice with the same entity code 2. The first call is anonymous and the
 * second carries a signed-in admin token, so a session's client wins over the code.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import org.junit.jupiter.api.Test;

/** The client of an entity code; a logged caller gets the client of the session instead. */
class TramitacaoProcessoRecuperarClienteRestTest extends ContextoDoProgramaTest {

	@Test
	void clientePorCodigoDaEntidadeOuDaSessao() throws Exception {
		// Without a token, the answer comes from entity code 2 alone: its id and an idNoSca of 2.
		mockMvc.perform(get("/consulta-processo/recuperar-cliente/2"))
				.andExpect(jsonPath("$.id").value("7a9d0e2f-1b36-4c58-8e7f-2d3c4b5a6f02")).andExpect(jsonPath("$.idNoSca").value(2));
		mockMvc.perform(get("/consulta-processo/recuperar-cliente/2").header("Authorization", token("admin", "admin")))
				.andExpect(jsonPath("$.id").value(ID_CLIENTE));
	}
}
