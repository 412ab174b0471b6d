/*
 * Drives the client configuration endpoints through MockMvc, each test under a token from
 * TokenDeClienteNovo.de built on the admin login. E-mail settings are read, refused until every
 * subject and body text is filled, then saved and changed. Survey questions are created, edited,
 * checked for an accepted answer type and deleted. The web portal texts start from a default
 * record with no id and are then saved and updated, and the process sequence is read and set one
 * higher. Every request goes through chamar, and json turns the answer text into a Gson object for
 * the assertions.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.auth0.jwt.JWT;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The e-mail sending settings, the satisfaction-survey questions, the portal texts and
 * the next process number, each through its REST class.
 */
class ConfiguracaoClienteRestTest extends ContextoDoProgramaTest {

	/**
	 * Sends the request with the given value as the whole Authorization header. A null corpo sends
	 * no body and no content type, which the GET and DELETE calls and the form-parameter calls
	 * rely on. The body is returned as text whatever the status, so a failure shows only through
	 * the asserted message.
	 */
	private String chamar(MockHttpServletRequestBuilder pedido, String token, String corpo) throws Exception {
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		return mockMvc.perform(pedido.header("Authorization", token)).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Throws if the text is not a JSON object, for example a bare number or an array.
	 */
	private static JsonObject json(String texto) {
		return JsonParser.parseString(texto).getAsJsonObject();
	}

	@Test
	void configuracaoDeEmailExigeOsTextosDosEventosEGrava() throws Exception {
		String token = TokenDeClienteNovo.de(token("admin", "admin"));
		// Starts from the record the server returns, so every field it carries, including the
		// still-unset subject and body texts, is posted back.
		JsonObject config = json(chamar(get("/config-email"), token, null)).getAsJsonObject("configEmail");
		config.addProperty("servidorSmtp", "smtp.exemplo.local");
		config.addProperty("portaSmtp", "587");
		config.addProperty("usuarioSmtp", "envio@exemplo.local");
		config.addProperty("senhaSmtp", "segredo");
		config.addProperty("protocoloSeguranca", "TLS");
		// Only the SMTP fields are filled at this point, so the save must be refused with the
		// subject message.
		String recusado = chamar(post("/config-email"), token, "{\"configEmail\":" + config + "}");
		assertTrue(recusado.contains("Processo rejeitado: Assunto deve ser informado."), recusado);

		// Walks a deep copy because calling addProperty on the same object while iterating its
		// entrySet would change the set under the loop. Every key beginning with assunto or corpo
		// gets the same text with its two placeholders.
		for (Map.Entry<String, ?> campo : config.deepCopy().entrySet()) {
			if (campo.getKey().startsWith("assunto") || campo.getKey().startsWith("corpo")) {
				config.addProperty(campo.getKey(), "Processo #NRPROCESSO de #NMSOLICITANTE");
			}
		}
		assertTrue(chamar(post("/config-email"), token, "{\"configEmail\":" + config + "}").contains("SUCESSO"));
		// Reading back shows that both an SMTP field and a subject text were stored.
		JsonObject gravado = json(chamar(get("/config-email"), token, null)).getAsJsonObject("configEmail");
		assertEquals("smtp.exemplo.local", gravado.get("servidorSmtp").getAsString());
		assertEquals("Processo #NRPROCESSO de #NMSOLICITANTE", gravado.get("assuntoEmailProcessoAberto").getAsString());

		// The record as read back carries its id, so posting it changes the stored record. The
		// port is sent and read back as text.
		gravado.addProperty("portaSmtp", "2525");
		String alterado = chamar(post("/config-email"), token, "{\"configEmail\":" + gravado + "}");
		assertTrue(alterado.contains("SUCESSO"), alterado);
		assertEquals("2525", json(chamar(get("/config-email"), token, null)).getAsJsonObject("configEmail").get("portaSmtp").getAsString());
	}

	@Test
	void perguntasDaPesquisaPorCampoDeFormulario() throws Exception {
		String token = TokenDeClienteNovo.de(token("admin", "admin"));
		// The question travels as a form parameter named values that holds JSON, with no request
		// body. On put and delete, the key parameter names the record.
		String criada = chamar(post("/pergunta-pesquisa").param("values", "{\"pergunta\":\"Foi bem atendido?\",\"idTipoRespostaPesquisa\":3,\"ativo\":\"S\"}"), token, null);
		assertTrue(criada.contains("SUCESSO"), criada);
		JsonObject pergunta = json(chamar(get("/pergunta-pesquisa"), token, null)).getAsJsonArray("data").get(0).getAsJsonObject();
		// The first question of a new client gets sequence 1.
		assertEquals(1, pergunta.get("sequencia").getAsInt());
		String chave = pergunta.get("idPerguntaPesquisa").getAsString();

		// Only the fields inside values are sent. The answer is not checked here but through the
		// read that follows.
		chamar(put("/pergunta-pesquisa").param("values", "{\"pergunta\":\"Recomendaria?\",\"idTipoRespostaPesquisa\":2}").param("key", chave), token, null);
		pergunta = json(chamar(get("/pergunta-pesquisa"), token, null)).getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("Recomendaria?", pergunta.get("pergunta").getAsString());
		assertEquals(2, pergunta.get("idTipoRespostaPesquisa").getAsInt());
		// Type 99 is refused on update, as it is on insert below, while types 2 and 3 are
		// accepted.
		assertTrue(chamar(put("/pergunta-pesquisa").param("values", "{\"idTipoRespostaPesquisa\":99}").param("key", chave), token, null)
				.contains("Tipo de resposta não aceito."));
		// Setting the question inactive still succeeds.
		assertTrue(chamar(put("/pergunta-pesquisa").param("values", "{\"ativo\":\"N\"}").param("key", chave), token, null).contains("SUCESSO"));

		assertTrue(chamar(post("/pergunta-pesquisa").param("values", "{\"pergunta\":\"Nota?\",\"idTipoRespostaPesquisa\":99,\"ativo\":\"S\"}"), token, null)
				.contains("Tipo de resposta não aceito."));
		// After the only question is deleted the count is 0, which also shows that the refused
		// insert with type 99 stored nothing.
		chamar(delete("/pergunta-pesquisa").param("key", chave), token, null);
		assertEquals(0, json(chamar(get("/pergunta-pesquisa"), token, null)).get("totalCount").getAsInt());
	}

	@Test
	void textosDoPortalDoCliente() throws Exception {
		String token = TokenDeClienteNovo.de(token("admin", "admin"));
		// The token is sent as the whole header, so its first seven characters are skipped and
		// only the JWT is decoded. Its clientes claim is a map, and its first value is taken as
		// the client id.
		String idCliente = JWT.decode(token.substring(7)).getClaim("clientes").asMap().values().iterator().next().toString();
		JsonObject padrao = json(chamar(get("/adicional-tela-web/" + idCliente), token, null)).getAsJsonObject("adicionalTelaWeb");
		// Before anything is saved, the read returns a default record with a null id and a default
		// description.
		assertTrue(padrao.get("id").isJsonNull());
		assertTrue(padrao.get("descricao").getAsString().startsWith("Este é um canal"));

		// The post carries no id, so the id is learned by reading again by client.
		chamar(post("/adicional-tela-web"), token, "{\"adicionalTelaWeb\":{\"descricao\":\"Portal\",\"endereco\":\"Rua A, 1\",\"horarioInicial\":\"08:00\",\"horarioFinal\":\"17:00\"}}");
		String id = json(chamar(get("/adicional-tela-web/" + idCliente), token, null)).getAsJsonObject("adicionalTelaWeb").get("id").getAsString();
		// The update is addressed by the record id, while every read is addressed by the client
		// id.
		chamar(put("/adicional-tela-web/" + id), token, "{\"adicionalTelaWeb\":{\"descricao\":\"Portal novo\",\"endereco\":\"Rua A, 2\",\"horarioInicial\":\"08:00\",\"horarioFinal\":\"18:00\"}}");
		JsonObject alterado = json(chamar(get("/adicional-tela-web/" + idCliente), token, null)).getAsJsonObject("adicionalTelaWeb");
		assertEquals("Portal novo", alterado.get("descricao").getAsString());
		assertEquals("18:00", alterado.get("horarioFinal").getAsString());
	}

	@Test
	void proximoNumeroDeProcesso() throws Exception {
		// The second client of the account server's data, where the administrator has that role.
		String admin = TokenDeClienteNovo.de(token("admin", "admin"), UUID.fromString("7a9d0e2f-1b36-4c58-8e7f-2d3c4b5a6f02"));
		// The GET returns the bare number as text. The test sets the next number to the current
		// one plus one (a read of 41 posts 42) and expects that same text back.
		int proximo = Integer.parseInt(chamar(get("/sequencia-processo"), admin, null)) + 1;
		String corpo = "{\"sequencia\":{\"codigoSequenciaProcesso\":" + proximo + "}}";
		assertTrue(chamar(post("/sequencia-processo"), admin, corpo).contains("Número do próximo processo registrado."));
		assertEquals(String.valueOf(proximo), chamar(get("/sequencia-processo"), admin, null));
	}
}
