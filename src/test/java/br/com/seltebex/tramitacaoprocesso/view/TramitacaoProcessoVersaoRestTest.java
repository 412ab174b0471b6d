package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.tramitacaoprocesso.AplicacaoTramitacaoProcessoBackend;
import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import org.junit.jupiter.api.Test;

/** J01: the version answers without a token; the client chosen at sign-in rides in the token. */
class TramitacaoProcessoVersaoRestTest extends ContextoDoProgramaTest {

	@Test
	void versaoEClienteEscolhido() throws Exception {
		mockMvc.perform(get("/versao")).andExpect(status().isOk()).andExpect(content().string("{\"versao\": \"" + AplicacaoTramitacaoProcessoBackend.VERSAO + "\"}"));
		String token = token("admin", "admin");
		mockMvc.perform(get("/processo/alterar").header("Authorization", token)).andExpect(status().isOk()).andExpect(content().string("true"));
		assertEquals(401, mockMvc.perform(get("/processo/alterar")).andReturn().getResponse().getStatus());
	}
}
