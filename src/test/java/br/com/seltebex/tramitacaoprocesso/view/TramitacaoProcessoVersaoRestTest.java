/*
 * Exercises two session flows with tokens from ContextoDoProgramaTest.token. The first covers the
 * public version endpoint and a protected one. The second covers signing off a second user,
 * checked against database 1 directly over JDBC.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.tramitacaoprocesso.AplicacaoTramitacaoProcessoBackend;
import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The version answers without a token; the client chosen at sign-in rides in the token. */
class TramitacaoProcessoVersaoRestTest extends ContextoDoProgramaTest {

	@Test
	void versaoEClienteEscolhido() throws Exception {
		// The body is compared as exact text, so the spacing of the JSON the endpoint builds
		// matters.
		mockMvc.perform(get("/versao")).andExpect(status().isOk()).andExpect(content().string("{\"versao\": \"" + AplicacaoTramitacaoProcessoBackend.VERSAO + "\"}"));
		String token = token("admin", "admin");
		mockMvc.perform(get("/processo/alterar").header("Authorization", token)).andExpect(status().isOk()).andExpect(content().string("true"));
		// The same protected path without Authorization must give 401, which shows the earlier
		// true came from the token.
		assertEquals(401, mockMvc.perform(get("/processo/alterar")).andReturn().getResponse().getStatus());
	}

	/** logOff marks the user's notice connection closed (database 1) and ends the session at the account server. */
	@Test
	void logOffEncerraASessao() throws Exception {
		String idLeitor = "a1b2c3d4-0000-4000-8000-000000000003";
		String token = token("leitor", "leitor");
		// Before signing off, a token can still be recovered for this user id.
		assertTrue(mockMvc.perform(get("/recuperar-token/" + idLeitor)).andReturn().getResponse().getContentAsString().contains("tokenJwt"));
		Properties p = ConfiguracaoFactory.lerPropriedades();
		try (Connection db1 = DriverManager.getConnection(p.getProperty("bdUrl"), p.getProperty("bdUsuario"), p.getProperty("bdSenha"))) {
			// CONECTADO is set to 1 first, so a later read of 0 can only come from logOff.
			try (PreparedStatement ps = db1.prepareStatement("UPDATE CONFIGAVISOUSUARIO SET CONECTADO = 1 WHERE IDUSUARIO = ?")) {
				ps.setString(1, idLeitor);
				ps.executeUpdate();
			}
			mockMvc.perform(get("/logOff").header("Authorization", token)).andExpect(status().isOk());
			try (PreparedStatement ps = db1.prepareStatement("SELECT CONECTADO FROM CONFIGAVISOUSUARIO WHERE IDUSUARIO = ?")) {
				ps.setString(1, idLeitor);
				try (ResultSet rs = ps.executeQuery()) {
					// rs.next() is checked too, so a missing row for the user fails the assertion
					// instead of passing silently.
					assertTrue(rs.next() && rs.getInt(1) == 0);
				}
			}
		}
		// An empty body here, where the same call returned tokenJwt before, is what shows the
		// session is gone.
		assertEquals("", mockMvc.perform(get("/recuperar-token/" + idLeitor)).andReturn().getResponse().getContentAsString());
	}
}
