/*
 * Writes a help row straight into the program's database over JDBC, using the connection
 * properties read through ConfiguracaoFactory, then reads it through /documentacao with the reader
 * user's token. A random UUID as the row's id means the request is answered from this run's row.
 * The same endpoint is then called with an id that has no row, and again without a token.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** A help text read by its id, for a logged user; an unknown id gives an empty one. */
class TramitacaoProcessoDocumentacaoRestTest extends ContextoDoProgramaTest {

	@Test
	void textoDeAjudaPorId() throws Exception {
		String id = UUID.randomUUID().toString();
		Properties p = ConfiguracaoFactory.lerPropriedades();
		// Under JDBC's default auto-commit, executeUpdate commits the row, and try-with-resources
		// closes statement and connection before the HTTP reads.
		try (Connection db1 = DriverManager.getConnection(p.getProperty("bdUrl"), p.getProperty("bdUsuario"), p.getProperty("bdSenha"));
				PreparedStatement ps = db1.prepareStatement("INSERT INTO DOCUMENTACAO (IDDOCUMENTACAO, TITULO, CORPO) VALUES (?, 'Ajuda de teste', 'Corpo da ajuda')")) {
			ps.setString(1, id);
			ps.executeUpdate();
		}
		String token = token("leitor", "leitor");
		mockMvc.perform(get("/documentacao/" + id).header("Authorization", token))
				.andExpect(jsonPath("$.id").value(id)).andExpect(jsonPath("$.titulo").value("Ajuda de teste")).andExpect(jsonPath("$.corpo").value("Corpo da ajuda"));
		mockMvc.perform(get("/documentacao/" + UUID.randomUUID()).header("Authorization", token)).andExpect(jsonPath("$.titulo").doesNotExist());
		// Leaving out the Authorization header for an existing id yields 401, not a body.
		mockMvc.perform(get("/documentacao/" + id)).andExpect(status().isUnauthorized());
	}
}
